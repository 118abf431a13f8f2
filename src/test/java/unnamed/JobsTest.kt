/*
 * Checks the sharing helpers: one test sends a single upstream value through three start
 * strategies and watches when each target takes it and whether it falls back to zero; the other
 * runs the frame loop on a FrameClock and stops it by setting the clock's ratio to zero.
 */
package unnamed

import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import kotlin.test.*

class JobsTest {
    @Test(timeout = 9000)
    fun sharesByStrategy() = runBlocking<Unit> {
        val upstream = flowOf(5f)
        val (eager, lazy, resetting) = List(3) { MutableStateFlow<Float?>(0f) }
        launch { sharingCommand(upstream, eager, 0f, Strategies.eagerly) }
        launch { sharingCommand(upstream, lazy, 0f, Strategies.lazily) }
        launch { sharingCommand(upstream, resetting, 0f, Strategy(reset = true)) }
        eager.first { it == 5f }
        // The lazy target must still hold 0 after the eager one shows 5; only collecting it next
        // is expected to deliver the value.
        assertEquals(0f, lazy.value)
        lazy.first { it == 5f }
        resetting.first { it == 5f }
        // A resetting target should return to its initial 0; this polls each millisecond, bounded
        // by the timeout.
        while (resetting.value != 0f) delay(1)
        assertFailsWith<UnsupportedOperationException> { sharingStart(upstream, eager, NO_VALUE, SharingCommand.STOP_AND_RESET_REPLAY_CACHE) }
        coroutineContext.cancelChildren()
    }

    @Test(timeout = 9000)
    fun animatesFrames() = runBlocking<Unit>(FrameClock()) {
        val shown = MutableStateFlow(-1f)
        val loop = launch { sharingLoop({ it.toFloat() }, shown, this) }
        shown.first { it > 0f }
        coroutineContext[FrameClock]!!.ratio.value = 0f
        shown.first { it == 0f }
        // Writing -1 and seeing it survive 100 ms shows that a zero ratio stops further writes.
        shown.value = -1f
        delay(100)
        assertEquals(-1f, shown.value)
        loop.cancel()
        // No clock: a frame would fail.
        assertFailsWith<CancellationException> { runBlocking(FramesOff()) { sharingLoop({ 1f }, shown, this) } }
    }
}
