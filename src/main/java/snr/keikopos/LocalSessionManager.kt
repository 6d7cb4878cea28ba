package snr.keikopos

import androidx.compose.runtime.staticCompositionLocalOf
import snr.keikopos.data.AppSettingService

/** Sesi program: pengaturan yang dibaca layar. */
class SessionManager {
    /** Pengaturan `multi_lokasi` = "1": toko memakai lebih dari satu lokasi stok. */
    val multiLokasi: Boolean
        get() = AppSettingService().getItem("multi_lokasi") == "1"
}

/**
 * multiLokasi queries AppSetting on every read, so a saved change is seen without replacing this
 * instance.
 */
val LocalSessionManager = staticCompositionLocalOf { SessionManager() }
