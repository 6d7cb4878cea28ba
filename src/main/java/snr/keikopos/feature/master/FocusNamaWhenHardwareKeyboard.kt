/*
 * Awaits getAutoCode, then moves focus to focusNama only when AppViewportState reports a hardware
 * keyboard.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.focus.FocusRequester

import snr.keikopos.global.AppViewportState

internal suspend fun focusNamaWhenHardwareKeyboard(
    getAutoCode: suspend () -> Unit,
    focusNama: FocusRequester,
) {
    getAutoCode()

    if (AppViewportState.isHardwareKeyboardAvailable()) {
        focusNama.requestFocus()
    }
}
