package app.coroutine

import gm.p_2
import xl.g_2

internal abstract class c_2 {

    companion object {
        @JvmStatic
        fun a(block: p_2, receiver: Any?, completion: xl.d_2): xl.d_2 {
            val probeCompletion = zl.h_2.a(completion)
            // A zl.a_2 block builds its own continuation through t; any other block is wrapped in
            // class a or b.
            return if (block is zl.a_2) {
                block.t(receiver, probeCompletion)
            } else {
                val context: g_2 = probeCompletion.a()
                // An empty context needs no interception
                if (context === xl.h_2.n) {
                    a(probeCompletion, block, receiver)
                } else {
                    b(probeCompletion, context, block, receiver)
                }
            }
        }

        @JvmStatic
        fun b(continuation: xl.d_2): xl.d_2 =
            (continuation as? zl.d_2)?.y() ?: continuation
    }

    class a(
        completion: xl.d_2,
        private val p: p_2,
        private val q: Any?
    ) : zl.j_2(completion) {
        /**
         * o moves 0 to 1 to 2, so each instance starts the block once and returns one result; a
         * third call to w throws.
         */
        private var o = 0

        // State 0 starts the block, state 1 hands back its result
        override fun w(result: Any?): Any? =
            when (o) {
                0 -> {
                    o = 1
                    tl.p_2.b(result)
                    p.o(q, this)
                }
                1 -> {
                    o = 2
                    tl.p_2.b(result)
                    result
                }
                else -> error("This coroutine had already completed")
            }
    }

    class b(
        completion: xl.d_2,
        context: g_2,
        private val r: p_2,
        private val s: Any?
    ) : zl.d_2(completion, context) {
        /**
         * q follows the same 0, 1, 2 steps as o in class a, and this class also keeps the context.
         */
        private var q = 0

        // State 0 starts the block, state 1 hands back its result
        override fun w(result: Any?): Any? =
            when (q) {
                0 -> {
                    q = 1
                    tl.p_2.b(result)
                    r.o(s, this)
                }
                1 -> {
                    q = 2
                    tl.p_2.b(result)
                    result
                }
                else -> error("This coroutine had already completed")
            }
    }
}
