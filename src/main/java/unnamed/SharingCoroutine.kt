package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.flow.SharingCommand.*
import kotlin.coroutines.coroutineContext

// Runs the frame callback until the context holds FramesOff; when the callback leaves
// the ratio at 0, waits for the clock's ratio to rise above 0 before the next frame.
internal suspend fun sharingLoop(
    valueAt: (Long) -> Float,
    value: MutableStateFlow<Float>,
    scope: CoroutineScope
) {
    // Starts at 1 so the first frame never waits unless the callback itself sets the ratio to 0.
    var ratio = 1f
    while (true) {
        val onFrame: (Long) -> Unit = {
            ratio = scope.coroutineContext[FrameClock]!!.ratio.value
            value.value = valueAt((it * ratio).toLong())
        }
        val context = coroutineContext
        // Checked before each frame, so once FramesOff is present no further callback runs.
        if (context[FramesOff] != null) {
            throw CancellationException()
        }
        context[FrameClock]!!.withFrameNanos(onFrame)
        if (ratio == 0f) {
            val clockRatio = scope.coroutineContext[FrameClock]!!.ratio
            val ratios = flow { emitAll(clockRatio) }
            val running = ratios.filter { it > 0f }
            running.first()
        }
    }
}

// Applies one sharing command: start collecting, do nothing, or reset to the initial value.
internal suspend fun sharingStart(
    flow: Flow<Float?>,
    state: MutableStateFlow<Float?>,
    value: Float?,
    command: SharingCommand
) {
    when (command) {
        START -> flow.collect(state)
        // STOP returns without touching the flow or state.
        STOP -> return
        STOP_AND_RESET_REPLAY_CACHE -> {
            // Identity check against NO_VALUE only: that one value throws, and any other value is
            // passed on to state.
            if (value === NO_VALUE) {
                throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
            }
            state.value = value
        }
    }
}

internal suspend fun CoroutineScope.sharingCommand(
    flow: Flow<Float?>,
    state: MutableStateFlow<Float?>,
    value: Float?,
    strategy: Strategy
) {
    when (strategy) {
        Strategies.lazily -> {
            // Waits for the first subscriber before collecting the upstream flow.
            val subscriptionCount = state.subscriptionCount
            subscriptionCount.first { it > 0 }
            // Runs only after first returns, so collection never starts before that wait
            // completes.
            flow.collect(state)
            return
        }
        Strategies.eagerly -> {
            flow.collect(state)
            return
        }
        else -> {
            val subscriptionCount = state.subscriptionCount
            val commands = subscriptionCount.transformLatest {
                emit(if (it > 0) START else if (strategy.reset) STOP_AND_RESET_REPLAY_CACHE else STOP)
            }
            val startsFirst = commands.dropWhile { it != START }
            val fromStart = startsFirst.distinctUntilChanged()
            val changes = fromStart.distinctUntilChanged()
            val block: suspend (SharingCommand) -> Unit = { command -> sharingStart(flow, state, value, command) }
            changes.collectLatest(block)
            return
        }
    }
}
