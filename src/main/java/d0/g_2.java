package d0;

import l0.p_2;

/**
 * A context: a set of elements, each held under its own key. Q folds over the elements, R adds
 * another context (its elements replace those with the same key), c finds the element of a key
 * and h removes it.
 */
public interface g_2 {
   Object Q(Object initial, p_2 operation);

   g_2 R(g_2 context);

   b_2 c(c_2 key);

   g_2 h(c_2 key);

   /**
    * The key of an element.
    */
   interface c_2 {
   }

   /**
    * An element: a context that holds only itself, under its key.
    */
   interface b_2 extends g_2 {
      c_2 getKey();

      /**
       * The members an element shares: fold (a), get (b), minus key (c) and plus (d).
       */
      final class a_2 {
         private a_2() {
         }

         public static Object a(b_2 element, Object initial, p_2 operation) {
            return operation.k(initial, element);
         }

         public static b_2 b(b_2 element, c_2 key) {
            return element.getKey() == key ? element : null;
         }

         public static g_2 c(b_2 element, c_2 key) {
            return element.getKey() == key ? h_2.e : element;
         }

         /**
          * Adds each element of context to left in turn: one with the same key is dropped
          * first, so the newer element replaces it.
          */
         public static g_2 d(g_2 left, g_2 context) {
            if (context == h_2.e) {
               return left;
            }
            return (g_2) context.Q(left, (acc, item) -> {
               b_2 element = (b_2) item;
               g_2 removed = ((g_2) acc).h(element.getKey());
               return removed == h_2.e ? element : new e_2(removed, element);
            });
         }
      }
   }
}
