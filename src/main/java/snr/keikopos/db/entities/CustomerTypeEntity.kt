package snr.keikopos.db.entities

import java.util.UUID

/** Tipe customer (tabel CustomerType). Flag isDefault/isActive/isDeleted bernilai 0/1. */
data class CustomerTypeEntity(
    val id: String = UUID.randomUUID().toString(),
    val nama: String,
    val isDefault: Int = 0,
    val sortOrder: Int = 0,
    val isActive: Int = 1,
    val createdAt: Long = System.currentTimeMillis(),
    val isDeleted: Int = 0
)
