/*
 * Key that pairs a base key with the l_2 function e, which b applies to an element. The base is
 * flattened, so for Y built on X built on K, Y keeps K, and a(K) is true.
 */
package d0;

import l0.l_2;

import m0.k_2;

public abstract class b_2 implements g_2.c_2 {
   private final l_2 e;
   private final g_2.c_2 f;

   public b_2(g_2.c_2 baseKey, l_2 safeCast) {
      k_2.e(baseKey, "baseKey");
      k_2.e(safeCast, "safeCast");
      e = safeCast;
      f = baseKey instanceof b_2 ? ((b_2) baseKey).f : baseKey;
   }

   public final boolean a(g_2.c_2 key) {
      k_2.e(key, "key");
      return key == this || f == key;
   }

   public final g_2.b_2 b(g_2.b_2 element) {
      k_2.e(element, "element");
      return (g_2.b_2) e.k(element);
   }
}
