/*
 * Base for a g_2.b_2 element that keeps the key given to its constructor and returns it from
 * getKey. It forwards Q, R, c and h to static helpers in g_2.b_2.a_2, passing itself as the first
 * argument.
 */
package d0;

import l0.p_2;

import m0.k_2;

public abstract class a_2 implements g_2.b_2 {
   private final g_2.c_2 e;

   public a_2(g_2.c_2 key) {
      k_2.e(key, "key");
      e = key;
   }

   @Override
   public Object Q(Object initial, p_2 operation) {
      return g_2.b_2.a_2.a(this, initial, operation);
   }

   @Override
   public g_2 R(g_2 context) {
      return g_2.b_2.a_2.d(this, context);
   }

   @Override
   public g_2.b_2 c(g_2.c_2 key) {
      return g_2.b_2.a_2.b(this, key);
   }

   @Override
   public g_2.c_2 getKey() {
      return e;
   }

   @Override
   public g_2 h(g_2.c_2 key) {
      return g_2.b_2.a_2.c(this, key);
   }
}
