package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.flow.SharingCommand.*
import kotlin.coroutines.coroutineContext

// Runs the frame callback until the context holds bx.w; when the callback leaves
// the ratio at 0, waits on the flow built from the scope before the next frame.
internal suspend fun sharingLoop(
    scope: (Long) -> Float,
    value: MutableStateFlow<Float>,
    lead: CoroutineScope
) {
    // Starts at 1 so the first frame never waits unless the callback itself sets the ratio to 0.
    var ratio = 1f
    while (true) {
        val collector: (Long) -> Unit = {
            ratio = fz(0, lead).value
            value.value = scope((it * ratio).toLong())
        }
        val context = coroutineContext
        // Checked before each frame, so once bx.w is present no further callback runs.
        if (context[bx.w] != null) {
            throw CancellationException()
        }
        f01.A(context).c(collector)
        if (ratio == 0f) {
            val emitter = fz(0, lead)
            flow { emitAll(emitter) }.first { it > 0f }
        }
    }
}

// Applies one sharing command: start collecting, do nothing, or reset to the initial value.
internal suspend fun sharingStart(
    flow: Flow<Float?>,
    scope: MutableStateFlow<Float?>,
    value: Float?,
    argument: SharingCommand
) {
    when (argument) {
        START -> flow.collect(scope)
        // STOP returns without touching the flow or scope.
        STOP -> return
        STOP_AND_RESET_REPLAY_CACHE -> {
            // Identity check against gl.l only: that one value throws, and any other value is
            // passed on to scope.
            if (value === gl.l) {
                throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
            }
            scope.value = value
        }
    }
}

internal suspend fun CoroutineScope.sharingCommand(
    flow: Flow<Float?>,
    scope: MutableStateFlow<Float?>,
    value: Float?,
    argument: zu0
) {
    when (argument) {
        xs0.b -> {
            // Waits for the first subscriber before collecting the upstream flow.
            scope.subscriptionCount.first { it > 0 }
            // Runs only after first returns, so collection never starts before that wait
            // completes.
            flow.collect(scope)
            return
        }
        xs0.a -> {
            flow.collect(scope)
            return
        }
        else -> {
            val context = scope.subscriptionCount
            val channelFlow = context.transformLatest {
                emit(if (it > 0) START else if (argument.reset) STOP_AND_RESET_REPLAY_CACHE else STOP)
            }
            val flow2 = channelFlow.dropWhile { it != START }.distinctUntilChanged()
            val finalFlow = flow2.distinctUntilChanged()
            finalFlow.collectLatest { command -> sharingStart(flow, scope, value, command) }
            return
        }
    }
}
