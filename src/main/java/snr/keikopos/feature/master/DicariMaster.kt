package snr.keikopos.feature.master

/**
 * Plain value pair; data class equality compares both kode and kunci.
 */
data class DicariMaster(val kode: String, val kunci: String)
