package snr.keikopos.services

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Tidak ada server di program ini: sinkron master hanya menaikkan [isyarat], tanda segar-ulang
 * yang didengar LaunchedEffectIsyarat di setiap layar.
 */
object BackgroundSyncManager {
    private val _isyarat = MutableStateFlow(0L)
    val isyarat: StateFlow<Long> = _isyarat.asStateFlow()

    /**
     * StateFlow drops equal values, so each call produces a new number to make every trigger emit;
     * update is atomic.
     */
    fun triggerMasterSync() {
        _isyarat.update { it + 1 }
    }
}
