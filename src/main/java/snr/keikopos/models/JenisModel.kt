/*
 * Holds a record's id and kode, both empty strings by default.
 */
package snr.keikopos.models

data class JenisModel(
    val id: String = "",
    val kode: String = ""
)
