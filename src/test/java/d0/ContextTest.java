/*
 * Exercises the d0 context types through helpers defined here. Element gives a_2 a key, elements
 * records every element that Q hands to its folding lambda, and Completion keeps the value passed
 * to o. One test checks that f_2.a passes a block's return value, or its thrown exception, to the
 * completion. The others check what R, c and h give for elements with the same or different keys,
 * how h_2.e combines, and how b_2 keys match and cast.
 */
package d0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import util.lazy.Result;

public class ContextTest {
   /**
    * Two keys with no members, told apart only by identity.
    */
   static final g_2.c_2 A = new g_2.c_2() {
   }, B = new g_2.c_2() {
   };

   static class Element extends a_2 {
      Element(g_2.c_2 key) {
         super(key);
      }
   }

   static List<Object> elements(g_2 context) {
      List<Object> seen = new ArrayList<>();
      // The lambda returns the accumulator unchanged, so the list records elements in the order Q
      // offers them.
      context.Q(seen, (acc, e) -> {
         seen.add(e);
         return acc;
      });
      return seen;
   }

   /** The completion that f_2.a hands the outcome to. */
   static class Completion implements d_2 {
      Object result;

      public g_2 d() {
         return h_2.e;
      }

      public void o(Object result) {
         this.result = result;
      }
   }

   @Test
   public void startHandsTheBlocksResultToTheCompletion() {
      Completion done = new Completion();
      f_2.a((receiver, completion) -> receiver + " ran", "block", done);
      assertEquals("block ran", done.result);

      IllegalStateException thrown = new IllegalStateException("x");
      f_2.a((receiver, completion) -> {
         throw thrown;
      }, "block", done);
      // The exception is not rethrown to the caller; it is delivered as a failed Result holding
      // the very same instance.
      assertSame(thrown, Result.exceptionOrNull(done.result));
   }

   @Test
   public void plusHoldsBothElementsAndReplacesOneWithTheSameKey() {
      Element a = new Element(A), b = new Element(B), a2 = new Element(A);
      g_2 both = a.R(b);
      assertSame(a, both.c(A));
      assertSame(b, both.c(B));
      assertEquals(List.of(a, b), elements(both));
      assertSame(b, both.h(A));
      assertSame(a, both.h(B));

      g_2 replaced = both.R(a2);
      // Adding a2, which shares key A, must drop a and leave b then a2.
      assertEquals(List.of(b, a2), elements(replaced));
      assertSame(a2, a.R(a2));
   }

   @Test
   public void emptyContextHoldsNothingAndAddsTheOtherSide() {
      Element a = new Element(A);
      assertSame(a, h_2.e.R(a));
      assertSame(a, a.R(h_2.e));
      assertNull(h_2.e.c(A));
      assertSame(h_2.e, a.h(A));
      assertSame(a, a.h(B));
      assertTrue(elements(h_2.e).isEmpty());
      NullPointerException e = assertThrows(NullPointerException.class, () -> new Element(null));
      assertTrue(e.getMessage().endsWith("key"));
   }

   @Test
   public void derivedKeysShareTheirRootAndCastSafely() {
      // base uses key A and casts only Elements. derived is built from base, so it matches A and
      // itself but not B, and its own cast function gives null.
      b_2 base = new b_2(A, e -> e instanceof Element ? e : null) {
      };
      b_2 derived = new b_2(base, e -> null) {
      };
      assertTrue(derived.a(A));
      assertTrue(derived.a(derived));
      assertTrue(!derived.a(B));
      Element a = new Element(A);
      assertSame(a, base.b(a));
      assertNull(derived.b(a));
   }
}
