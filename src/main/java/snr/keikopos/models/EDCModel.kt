/*
 * Holds a record's id and noAccount, both empty by default.
 */
package snr.keikopos.models

data class EDCModel(
    val id: String = "",
    val noAccount: String = ""
)
