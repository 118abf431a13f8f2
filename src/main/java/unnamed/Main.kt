package unnamed

import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import kotlin.coroutines.*

// Strategies.eagerly starts at once, Strategies.lazily with the first subscriber.
class Strategy(val reset: Boolean = false)
object Strategies { val eagerly = Strategy(); val lazily = Strategy() }
val NO_VALUE = null

// The frame clock; ratio is the rate frames advance at.
class FrameClock : AbstractCoroutineContextElement(FrameClock) {
    companion object Key : CoroutineContext.Key<FrameClock>
    val ratio = MutableStateFlow(1f)
    private val start = System.nanoTime()

    suspend fun withFrameNanos(onFrame: (Long) -> Unit) {
        delay(16)
        onFrame(System.nanoTime() - start)
    }
}

// Turns frames off.
class FramesOff : AbstractCoroutineContextElement(FramesOff) { companion object Key : CoroutineContext.Key<FramesOff> }

// Prints five shared values of play time in seconds.
fun main() = runBlocking(FrameClock()) {
    val shown = MutableStateFlow(0f)
    val state = MutableStateFlow<Float?>(0f)
    launch { sharingLoop({ it / 1e9f }, shown, this) }
    launch { sharingCommand(shown, state, 0f, Strategy(reset = true)) }
    state.take(5).collect { println(it) }
    coroutineContext.cancelChildren()
}
