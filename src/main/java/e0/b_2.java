package e0;

import d0.d_2;
import d0.g_2;

import l0.p_2;

import m0.k_2;

import util.lazy.Result;

/**
 * Builds continuations that start a block.
 */
public abstract class b_2 {
   /**
    * A continuation that, when resumed with a success, runs block with receiver and completion
    * and hands completion the block's outcome: its result, or a Failure for what it threw. A
    * failure it is resumed with goes to completion as it is.
    */
   public static d_2 a(final p_2 block, final Object receiver, final d_2 completion) {
      k_2.e(block, "<this>");
      k_2.e(completion, "completion");
      return new d_2() {
         @Override
         public g_2 d() {
            return completion.d();
         }

         @Override
         public void o(Object result) {
            if (Result.isFailure(result)) {
               completion.o(result);
               return;
            }
            Object outcome;
            try {
               outcome = Result.success(block.k(receiver, completion));
            } catch (Throwable t) {
               outcome = new Result.Failure(t);
            }
            completion.o(outcome);
         }
      };
   }

   /**
    * Hands the continuation on as it is: nothing here dispatches it elsewhere.
    */
   public static d_2 b(d_2 continuation) {
      k_2.e(continuation, "<this>");
      return continuation;
   }
}
