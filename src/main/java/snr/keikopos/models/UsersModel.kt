/*
 * Holds a record's id and userId, both empty by default.
 */
package snr.keikopos.models

data class UsersModel(
    val id: String = "",
    val userId: String = ""
)
