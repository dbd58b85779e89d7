@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

internal abstract class c_2 {

    companion object {
        @JvmStatic
        fun a(block: Function2<Any?, Continuation<Any?>, Any?>, receiver: Any?, completion: Continuation<Any?>): Continuation<Unit> {
            val probeCompletion = probeCoroutineCreated(completion)
            // A BaseContinuationImpl block builds its own continuation through create; any other block is wrapped in
            // class a or b.
            return if (block is BaseContinuationImpl) {
                block.create(receiver, probeCompletion)
            } else {
                val context: CoroutineContext = probeCompletion.context
                // An empty context needs no interception
                if (context === EmptyCoroutineContext) {
                    a(probeCompletion, block, receiver)
                } else {
                    b(probeCompletion, context, block, receiver)
                }
            }
        }

        @JvmStatic
        fun b(continuation: Continuation<Any?>): Continuation<Any?> =
            (continuation as? ContinuationImpl)?.intercepted() ?: continuation
    }

    private class a(
        completion: Continuation<Any?>,
        private val p: Function2<Any?, Continuation<Any?>, Any?>,
        private val q: Any?
    ) : RestrictedContinuationImpl(completion) {
        /**
         * o moves 0 to 1 to 2, so each instance starts the block once and returns one result; a
         * third call to invokeSuspend throws.
         */
        private var o = 0

        // State 0 starts the block, state 1 hands back its result
        override fun invokeSuspend(result: Result<Any?>): Any? =
            when (o) {
                0 -> {
                    o = 1
                    result.throwOnFailure()
                    p.invoke(q, this)
                }
                1 -> {
                    o = 2
                    result.throwOnFailure()
                    result.getOrNull()
                }
                else -> error("This coroutine had already completed")
            }
    }

    private class b(
        completion: Continuation<Any?>,
        context: CoroutineContext,
        private val r: Function2<Any?, Continuation<Any?>, Any?>,
        private val s: Any?
    ) : ContinuationImpl(completion, context) {
        /**
         * q follows the same 0, 1, 2 steps as o in class a, and this class also keeps the context.
         */
        private var q = 0

        // State 0 starts the block, state 1 hands back its result
        override fun invokeSuspend(result: Result<Any?>): Any? =
            when (q) {
                0 -> {
                    q = 1
                    result.throwOnFailure()
                    r.invoke(s, this)
                }
                1 -> {
                    q = 2
                    result.throwOnFailure()
                    result.getOrNull()
                }
                else -> error("This coroutine had already completed")
            }
    }
}
