/*
 * Lets the user drag a crop rectangle inside an area of width cw and height ch. Each drag event is
 * consumed, and its delta is added to cropX and cropY. Those are clamped to 0..cw-cropW and
 * 0..ch-cropH, and width and height are only read. For example, with cw 300 and cropW 100, x stays
 * within 0..200.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class CropDragHandler(
    private val cw: Float,
    private val ch: Float,
    private val cropX: MutableFloatState,
    private val cropW: MutableFloatState,
    private val cropY: MutableFloatState,
    private val cropH: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDrag = { change, drag ->
                change.consume()
                cropX.floatValue = (cropX.floatValue + drag.x).coerceIn(0f, cw - cropW.floatValue)
                cropY.floatValue = (cropY.floatValue + drag.y).coerceIn(0f, ch - cropH.floatValue)
            },
        )
    }
}
