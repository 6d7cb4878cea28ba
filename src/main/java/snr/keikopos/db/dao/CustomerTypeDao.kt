/*
 * Stores customer types on the shared KeikoDatabase with one fixed seven-column order shared by
 * insert, upsert and the row mapper. Deleting only sets isDeleted, so the row remains but drops
 * out of selectAllList.
 */
package snr.keikopos.db.dao

import java.sql.ResultSet
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.bulat
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.db.panjang

/** Tipe customer. Hapus = soft delete (isDeleted = 1); daftar hanya berisi yang hidup. */
class CustomerTypeDao(private val db: KeikoDatabase) {
    /**
     * Order must match nilai() and the placeholders in insert and upsert.
     */
    private val kolom = "id, nama, isDefault, sortOrder, isActive, createdAt, isDeleted"

    /**
     * Sorted by sortOrder, then by nama among equal sortOrder values.
     */
    fun selectAllList(): List<CustomerTypeEntity> =
        db.kueri("SELECT $kolom FROM CustomerType WHERE isDeleted = 0 ORDER BY sortOrder, nama", baca = ::baca)

    /** Menjawab jumlah baris tersimpan: 0 bila id sudah ada. */
    fun insert(t: CustomerTypeEntity): Long =
        db.ubah("INSERT OR IGNORE INTO CustomerType ($kolom) VALUES (?, ?, ?, ?, ?, ?, ?)", *nilai(t)).toLong()

    /**
     * Writes isDeleted from t as well, so passing isDeleted 0 undeletes the row; an unknown id
     * changes nothing.
     */
    fun update(t: CustomerTypeEntity) {
        db.ubah(
            "UPDATE CustomerType SET nama = ?, isDefault = ?, sortOrder = ?, isActive = ?, createdAt = ?, isDeleted = ? WHERE id = ?",
            t.nama, t.isDefault, t.sortOrder, t.isActive, t.createdAt, t.isDeleted, t.id
        )
    }

    /**
     * Unlike insert, replaces an existing row with the same id instead of skipping it.
     */
    fun upsert(t: CustomerTypeEntity) {
        db.ubah("INSERT OR REPLACE INTO CustomerType ($kolom) VALUES (?, ?, ?, ?, ?, ?, ?)", *nilai(t))
    }

    fun delete(t: CustomerTypeEntity) = deleteById(t.id)

    /**
     * Only isDeleted changes; every other column keeps its value.
     */
    fun deleteById(id: String) {
        db.ubah("UPDATE CustomerType SET isDeleted = 1 WHERE id = ?", id)
    }

    /**
     * Positional arguments for the seven placeholders, in kolom order.
     */
    private fun nilai(t: CustomerTypeEntity): Array<Any?> =
        arrayOf(t.id, t.nama, t.isDefault, t.sortOrder, t.isActive, t.createdAt, t.isDeleted)

    /**
     * createdAt is read as a Long, matching the epoch-millisecond default of CustomerTypeEntity.
     */
    private fun baca(rs: ResultSet) = CustomerTypeEntity(
        id = rs.getString("id"), nama = rs.getString("nama"), isDefault = rs.bulat("isDefault"),
        sortOrder = rs.bulat("sortOrder"), isActive = rs.bulat("isActive"),
        createdAt = rs.panjang("createdAt"), isDeleted = rs.bulat("isDeleted")
    )
}
