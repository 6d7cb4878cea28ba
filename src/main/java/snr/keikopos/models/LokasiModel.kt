/*
 * Holds a record's id and kode, both empty strings by default.
 */
package snr.keikopos.models

data class LokasiModel(
    val id: String = "",
    val kode: String = ""
)
