package unnamed

import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import kotlin.coroutines.*

typealias lj = CoroutineScope
typealias ws0 = SharingCommand
typealias `is` = Flow<Float?>
typealias ev0 = MutableStateFlow<Float?>
typealias hb = kotlinx.coroutines.channels.BufferOverflow
typealias fb0 = (Long) -> Float
typealias hz = MutableStateFlow<Float>

// xs0.a starts at once, xs0.b with the first subscriber.
class zu0(val reset: Boolean = false)
object xs0 { val a = zu0(); val b = zu0() }
object gl { val l = null }
object j40 { fun a(): Nothing = throw NoWhenBranchMatchedException() }
object us { val a = Unit }
object kp { val d = EmptyCoroutineContext }
object ad0 { val d = FlowCollector<Any?> {} }

object b71 {
    suspend fun <T> v(flow: Flow<T>, predicate: suspend (T) -> Boolean) = flow.first(predicate)
    fun <T> r(flow: Flow<T>) = flow.distinctUntilChanged()
    fun <T> k(flow: Flow<T>, capacity: Int) = flow.buffer(capacity)
}

suspend fun <T> Flow<T>.e(collector: FlowCollector<T>) = collect(collector)
fun ev0.g() = subscriptionCount
fun ev0.i(expected: Nothing?, update: Float?) { value = update }

fun ys(arity: Int, completion: Any?): suspend (Int) -> Boolean = { it > 0 }
fun ok(arity: Int, completion: Any?, flags: Int): suspend (ws0) -> Boolean = { it != ws0.START }
fun <T> xq(flags: Int, flow: Flow<T>, predicate: suspend (T) -> Boolean) = flow.dropWhile(predicate)

// Subscriber count to command, by the strategy.
fun yu0(strategy: zu0, completion: Any?): suspend FlowCollector<ws0>.(Int) -> Unit = {
    emit(if (it > 0) ws0.START else if (strategy.reset) ws0.STOP_AND_RESET_REPLAY_CACHE else ws0.STOP)
}

fun <T, R> ts(block: suspend (T) -> R, completion: Any?): suspend FlowCollector<R>.(T) -> Unit = { emit(block(it)) }

fun <T, R> zc(transform: suspend FlowCollector<R>.(T) -> Unit, flow: Flow<T>, context: CoroutineContext, capacity: Int, overflow: hb) =
    flow.transformLatest(transform).buffer(capacity, overflow).flowOn(context)

class jm0 { var d = 0f }

// The frame clock; d is the ratio frames advance at.
class f01 : AbstractCoroutineContextElement(f01) {
    companion object : CoroutineContext.Key<f01> { fun A(context: CoroutineContext) = context[f01]!! }
    val d = MutableStateFlow(1f)
    private val start = System.nanoTime()

    suspend fun c(onFrame: (Long) -> Unit) {
        delay(16)
        onFrame(System.nanoTime() - start)
    }
}

// Turns frames off.
class bx : AbstractCoroutineContextElement(w) { companion object w : CoroutineContext.Key<bx> }
fun CoroutineContext.j(key: bx.w) = get(key)
object ib { fun c(): Nothing = throw CancellationException() }

fun yx(scope: fb0, value: hz, ratio: jm0, lead: lj, arity: Int): (Long) -> Unit = {
    ratio.d = fz(0, lead).value
    value.value = scope((it * ratio.d).toLong())
}

fun fz(flags: Int, lead: lj) = f01.A(lead.coroutineContext).d
fun <T> fu0(source: Flow<T>, completion: Any?): suspend FlowCollector<T>.() -> Unit = { emitAll(source) }
fun <T> ti0(body: suspend FlowCollector<T>.() -> Unit) = flow(body)
fun gz(arity: Int, completion: Any?): suspend (Float) -> Boolean = { it > 0f }

// Prints five shared values of play time in seconds.
fun main() = runBlocking(f01()) {
    val shown = MutableStateFlow(0f)
    val state = MutableStateFlow<Float?>(0f)
    launch { sharingLoop({ it / 1e9f }, shown, this) }
    launch { sharingCommand(shown, state, 0f, zu0(reset = true)) }
    state.take(5).collect { println(it) }
    coroutineContext.cancelChildren()
}
