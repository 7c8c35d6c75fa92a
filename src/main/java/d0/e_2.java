/*
 * Chains a context as left plus one newest element: lookups try element first, and folding visits
 * left before element, so Q sees elements oldest first.
 */
package d0;

import l0.p_2;

import m0.k_2;

/**
 * A context of several elements: the context left with one more element, whose key left does
 * not hold.
 */
final class e_2 implements g_2 {
   private final g_2 left;
   private final g_2.b_2 element;

   e_2(g_2 left, g_2.b_2 element) {
      this.left = left;
      this.element = element;
   }

   @Override
   public Object Q(Object initial, p_2 operation) {
      k_2.e(operation, "operation");
      return operation.k(left.Q(initial, operation), element);
   }

   @Override
   public g_2 R(g_2 context) {
      k_2.e(context, "context");
      return g_2.b_2.a_2.d(this, context);
   }

   @Override
   public g_2.b_2 c(g_2.c_2 key) {
      k_2.e(key, "key");
      g_2.b_2 found = element.c(key);
      return found != null ? found : left.c(key);
   }

   @Override
   public g_2 h(g_2.c_2 key) {
      k_2.e(key, "key");
      if (element.c(key) != null) {
         return left;
      }
      g_2 newLeft = left.h(key);
      if (newLeft == left) {
         return this;
      }
      // When removing the key empties left, element alone is the context, so no link wraps the
      // empty context h_2.e.
      return newLeft == h_2.e ? element : new e_2(newLeft, element);
   }
}
