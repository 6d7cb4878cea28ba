package snr.keikopos.global

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.services.BackgroundSyncManager

/** Menjalankan [block] saat tampil dan lagi setiap kali isyarat muat ulang program dinaikkan. */
@Composable
fun LaunchedEffectIsyarat(block: suspend CoroutineScope.() -> Unit) {
    val isyarat by BackgroundSyncManager.isyarat.collectAsState()
    // When the signal changes, the block that is still running is cancelled and started again from
    // the beginning.
    LaunchedEffect(isyarat) { block() }
}
