package d0;

import util.lazy.Result;
import util.lazy.q_2;

import l0.p_2;

import m0.k_2;

public abstract class f_2 {
   public static final void a(p_2 block, Object receiver, d_2 completion) {
      k_2.e(block, "<this>");
      k_2.e(completion, "completion");
      // Builds the continuation from block, receiver and completion, then resumes it at once with
      // q_2.a wrapped by Result.success.
      d_2 continuation = e0.b_2.b(e0.b_2.a(block, receiver, completion));
      continuation.o(Result.success(q_2.a));
   }
}
