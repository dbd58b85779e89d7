@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

internal abstract class CoroutineIntrinsics {

    companion object {
        @JvmStatic
        fun createCoroutineUnintercepted(block: Function2<Any?, Continuation<Any?>, Any?>, receiver: Any?, completion: Continuation<Any?>): Continuation<Unit> {
            val probeCompletion = probeCoroutineCreated(completion)
            // A BaseContinuationImpl block builds its own continuation through create; any other block is wrapped in
            // RestrictedBlockContinuation or BlockContinuation.
            return if (block is BaseContinuationImpl) {
                block.create(receiver, probeCompletion)
            } else {
                val context: CoroutineContext = probeCompletion.context
                // An empty context needs no interception
                if (context === EmptyCoroutineContext) {
                    RestrictedBlockContinuation(probeCompletion, block, receiver)
                } else {
                    BlockContinuation(probeCompletion, context, block, receiver)
                }
            }
        }

        @JvmStatic
        fun intercepted(continuation: Continuation<Any?>): Continuation<Any?> =
            (continuation as? ContinuationImpl)?.intercepted() ?: continuation
    }

    private class RestrictedBlockContinuation(
        completion: Continuation<Any?>,
        private val block: Function2<Any?, Continuation<Any?>, Any?>,
        private val receiver: Any?
    ) : RestrictedContinuationImpl(completion) {
        /**
         * label moves 0 to 1 to 2, so each instance starts the block once and returns one result; a
         * third call to invokeSuspend throws.
         */
        private var label = 0

        // State 0 starts the block, state 1 hands back its result
        override fun invokeSuspend(result: Result<Any?>): Any? =
            when (label) {
                0 -> {
                    label = 1
                    result.throwOnFailure()
                    block.invoke(receiver, this)
                }
                1 -> {
                    label = 2
                    result.throwOnFailure()
                    result.getOrNull()
                }
                else -> error("This coroutine had already completed")
            }
    }

    private class BlockContinuation(
        completion: Continuation<Any?>,
        context: CoroutineContext,
        private val block: Function2<Any?, Continuation<Any?>, Any?>,
        private val receiver: Any?
    ) : ContinuationImpl(completion, context) {
        /**
         * label follows the same 0, 1, 2 steps as in RestrictedBlockContinuation, and this class also keeps the
         * context.
         */
        private var label = 0

        // State 0 starts the block, state 1 hands back its result
        override fun invokeSuspend(result: Result<Any?>): Any? =
            when (label) {
                0 -> {
                    label = 1
                    result.throwOnFailure()
                    block.invoke(receiver, this)
                }
                1 -> {
                    label = 2
                    result.throwOnFailure()
                    result.getOrNull()
                }
                else -> error("This coroutine had already completed")
            }
    }
}
