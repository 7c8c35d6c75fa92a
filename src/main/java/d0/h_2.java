/*
 * Shared g_2 that holds no elements. Q returns initial without calling operation, R returns the
 * given context unchanged, c always returns null, and h returns this same instance.
 */
package d0;

import java.io.Serializable;

import l0.p_2;

import m0.k_2;

public final class h_2 implements g_2, Serializable {
   public static final h_2 e = new h_2();

   private h_2() {
   }

   @Override
   public Object Q(Object initial, p_2 operation) {
      k_2.e(operation, "operation");
      return initial;
   }

   @Override
   public g_2 R(g_2 context) {
      k_2.e(context, "context");
      return context;
   }

   @Override
   public g_2.b_2 c(g_2.c_2 key) {
      k_2.e(key, "key");
      return null;
   }

   @Override
   public g_2 h(g_2.c_2 key) {
      k_2.e(key, "key");
      return this;
   }

   @Override
   public int hashCode() {
      return 0;
   }

   @Override
   public String toString() {
      return "EmptyCoroutineContext";
   }
}
