package snr.keikopos.feature.master

/**
 * Plain value pair; data class equality compares both kode and id.
 */
data class DicariMaster(val kode: String, val id: String)
