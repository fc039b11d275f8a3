/*
 * Base for dispatchers that act as the context's continuation interceptor: each intercepted
 * continuation is wrapped in a DispatchedContinuation bound to this dispatcher, and subclasses
 * implement dispatch to run blocks. limitedParallelism checks the count before wrapping this
 * dispatcher in a LimitedDispatcher.
 */
package coroutines

import dispatch.DispatchedContinuation
import dispatch.LimitedDispatcher
import dispatch.checkParallelism
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

public abstract class CoroutineDispatcher :
    AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * Polymorphic key: a lookup under ContinuationInterceptor yields this element only when it is
     * a CoroutineDispatcher, otherwise null.
     */
    public companion object Key : AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(
        ContinuationInterceptor,
        { it as? CoroutineDispatcher }
    )

    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    public open fun limitedParallelism(parallelism: Int): CoroutineDispatcher {
        checkParallelism(parallelism)
        return LimitedDispatcher(this, parallelism)
    }

    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    public final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    /**
     * Accepts only continuations made by interceptContinuation; any other type fails the cast.
     */
    public final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        (continuation as DispatchedContinuation<*>).release()
    }

    override fun toString(): String = this.classSimpleName + '@' + this.hexAddress
}
