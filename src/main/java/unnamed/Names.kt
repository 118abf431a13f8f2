package unnamed

import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import kotlin.coroutines.*

// xs0.a starts at once, xs0.b with the first subscriber.
class zu0(val reset: Boolean = false)
object xs0 { val a = zu0(); val b = zu0() }
object gl { val l = null }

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

fun fz(flags: Int, lead: CoroutineScope) = f01.A(lead.coroutineContext).d

// Prints five shared values of play time in seconds.
fun main() = runBlocking(f01()) {
    val shown = MutableStateFlow(0f)
    val state = MutableStateFlow<Float?>(0f)
    launch { sharingLoop({ it / 1e9f }, shown, this) }
    launch { sharingCommand(shown, state, 0f, zu0(reset = true)) }
    state.take(5).collect { println(it) }
    coroutineContext.cancelChildren()
}
