package snr.keikopos.data

import snr.keikopos.db.DatabaseHelper

/** Pengaturan aplikasi (kunci → teks), disimpan di tabel AppSetting database lokal. */
class AppSettingService {
    /**
     * This is null when the key has no row; a stored SQL NULL also gives null.
     */
    fun getItem(key: String): String? =
        DatabaseHelper.database.kueri("SELECT nilai FROM AppSetting WHERE kunci = ?", key) { it.getString("nilai") }
            .firstOrNull()

    fun setItem(key: String, value: String) {
        // INSERT OR REPLACE replaces the row that conflicts on a unique column, so with kunci
        // unique each key keeps one value.
        DatabaseHelper.database.ubah("INSERT OR REPLACE INTO AppSetting (kunci, nilai) VALUES (?, ?)", key, value)
    }
}
