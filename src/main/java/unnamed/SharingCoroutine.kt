package unnamed

import kotlin.coroutines.coroutineContext

// Runs the frame callback until the context holds bx.w; when the callback leaves
// the ratio at 0, waits on the flow built from the scope before the next frame.
internal suspend fun sharingLoop(
    scope: fb0,
    value: hz,
    lead: lj
) {
    val ratio = jm0()
    // Starts at 1 so the first frame never waits unless the callback itself sets the ratio to 0.
    ratio.d = 1f
    while (true) {
        val collector = yx(scope, value, ratio, lead, 1)
        val context = coroutineContext
        // Checked before each frame, so once bx.w is present no further callback runs.
        if (context.j(bx.w) != null) {
            ib.c()
            break
        }
        f01.A(context).c(collector)
        if (ratio.d == 0f) {
            val emitter = fz(0, lead)
            val pipeline = fu0(emitter, null)
            val builder = ti0(pipeline)
            val sink = gz(2, null)
            b71.v(builder, sink)
        }
    }
}

// Applies one sharing command: start collecting, do nothing, or reset to the initial value.
internal suspend fun sharingStart(
    flow: `is`,
    scope: ev0,
    value: Float?,
    argument: ws0
) {
    when (argument.ordinal) {
        0 -> flow.e(scope)
        // Ordinal 1 returns without touching the flow or scope.
        1 -> return
        2 -> {
            // Identity check against gl.l only: that one value throws, and any other value is
            // passed on to scope.i.
            if ((value as Any?) === gl.l) {
                throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
            }
            scope.i(null, value)
        }
        else -> j40.a()
    }
}

internal suspend fun lj.sharingCommand(
    flow: `is`,
    scope: ev0,
    value: Float?,
    argument: zu0
) {
    when (argument) {
        xs0.b -> {
            // Waits for the first subscriber before collecting the upstream flow.
            val context = scope.g()
            val commands = ys(2, null)
            b71.v(context, commands)
            // Runs only after b71.v returns, so collection never starts before that wait
            // completes.
            flow.e(scope)
            return
        }
        xs0.a -> {
            flow.e(scope)
            return
        }
        else -> {
            val context = scope.g()
            val processor = yu0(argument, null)
            us.a
            val channelFlow = zc(processor, context, kp.d, -2, hb.SUSPEND)
            val operator = ok(2, null, 2)
            val flow2 = b71.r(xq(7, channelFlow, operator))
            val finalFlow = b71.r(flow2)
            val block: suspend (ws0) -> Unit = { command -> sharingStart(flow, scope, value, command) }
            val latest = ts(block, null)
            val channelFlow2 = zc(latest, finalFlow, kp.d, -2, hb.SUSPEND)
            b71.k(channelFlow2, 0).e(ad0.d)
            return
        }
    }
}
