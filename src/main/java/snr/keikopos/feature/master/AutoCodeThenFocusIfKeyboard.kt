/*
 * Awaits getAutoCode, then requests focus on focusNama only when a hardware keyboard is reported
 * available.
 */
package snr.keikopos.feature.master

import androidx.compose.ui.focus.FocusRequester

import snr.keikopos.global.AppViewportState

internal suspend fun autoCodeThenFocusIfKeyboard(
    getAutoCode: suspend () -> Unit,
    focusNama: FocusRequester
) {
    // Awaited first, so focus moves only after it returns.
    getAutoCode()
    if (AppViewportState.isHardwareKeyboardAvailable()) {
        focusNama.requestFocus()
    }
}
