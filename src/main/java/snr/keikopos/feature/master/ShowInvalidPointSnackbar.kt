/*
 * Shows a fixed invalid-point message and suspends until the snackbar is dismissed or times out.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

internal suspend fun showInvalidPointSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Nilai point tidak valid")
}
