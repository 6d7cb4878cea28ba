package snr.keikopos.global

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Ukuran bersama untuk form, kartu dan jarak. */
object CommonUiDimens {
    val spacingXs = 4.dp
    val spacingSm = 8.dp
    val spacingMd = 12.dp
    val spacingLg = 16.dp
    val fieldVerticalSpacing = 8.dp
    val contentHorizontalPadding = 16.dp
    val cardVerticalPadding = 12.dp
    val contentSpacing = 12.dp
    val cardElevation = 2.dp
    val cardBorderThickness = 1.dp

    /** Ikut [AppViewportState]; dibaca dalam komposisi sehingga ikut berubah. */
    val isWideScreen: Boolean get() = AppViewportState.isWide
}

/** Ukuran padat untuk grid desktop. */
object DesktopMetrics {
    val ctlHSm = 28.dp
    val fsGrid = 13.sp
    val fsLabel = 11.sp
}
