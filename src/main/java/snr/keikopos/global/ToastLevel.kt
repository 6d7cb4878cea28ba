package snr.keikopos.global

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider

/** Tingkat pesan; layar mengisinya sebelum menampilkan snackbar. */
enum class ToastLevel { Success, Warning, Danger }

/** SnackbarHost yang mewarnai snackbar menurut [level]. */
@Composable
fun ToastSnackbarHost(hostState: SnackbarHostState, level: ToastLevel, modifier: Modifier = Modifier) {
    // The colour follows the [level] passed at this recomposition, not the level the snackbar had
    // when it was queued.
    val latar = when (level) {
        ToastLevel.Success -> Color(0xFF2E7D32)
        ToastLevel.Warning -> Color(0xFFB26A00)
        ToastLevel.Danger -> Color(0xFFC62828)
    }
    // Di dalam Popup di tengah atas jendela, agar pesan tampil di atas sheet yang sedang terbuka
    // tanpa menutupi tombolnya.
    if (hostState.currentSnackbarData != null) Popup(popupPositionProvider = DiAtasTengah) {
        SnackbarHost(hostState, modifier) { data -> Snackbar(data, containerColor = latar, contentColor = Color.White) }
    }
}

private object DiAtasTengah : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ) = IntOffset((windowSize.width - popupContentSize.width) / 2, 0)
}
