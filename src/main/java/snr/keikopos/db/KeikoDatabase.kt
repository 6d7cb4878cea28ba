/*
 * Wraps one JDBC connection: each DAO is built once around this object and sends its SQL through
 * kueri or ubah, which bind parameters in order and hold the connection's lock for the whole
 * statement. Only one statement runs on the connection at a time.
 */
package snr.keikopos.db

import java.sql.Connection
import java.sql.ResultSet
import snr.keikopos.db.dao.BarangMultiPriceDao
import snr.keikopos.db.dao.BarangUnitDao
import snr.keikopos.db.dao.BarangVarianDao
import snr.keikopos.db.dao.CustomerTypeDao
import snr.keikopos.db.dao.StockDao

/**
 * Database lokal SQLite di atas satu koneksi JDBC. Setiap akses dikunci pada koneksi, jadi aman
 * dipanggil dari beberapa coroutine sekaligus.
 */
class KeikoDatabase(private val koneksi: Connection) {
    /**
     * Each DAO is created once, and the accessors below return that same instance on every call.
     */
    private val customerType = CustomerTypeDao(this)
    private val barangUnit = BarangUnitDao(this)
    private val barangVarian = BarangVarianDao(this)
    private val barangMultiPrice = BarangMultiPriceDao(this)
    private val stock = StockDao(this)

    fun customerTypeDao() = customerType
    fun barangUnitDao() = barangUnit
    fun barangVarianDao() = barangVarian
    fun barangMultiPriceDao() = barangMultiPrice
    fun stockDao() = stock

    /** SELECT berparameter; setiap baris dipetakan oleh [baca]. */
    internal fun <T> kueri(sql: String, vararg args: Any?, baca: (ResultSet) -> T): List<T> =
        synchronized(koneksi) {
            // use closes the statement, and the result set below, even when binding or mapping
            // throws.
            koneksi.prepareStatement(sql).use { st ->
                args.forEachIndexed { i, a -> st.setObject(i + 1, a) }
                st.executeQuery().use { rs ->
                    val hasil = ArrayList<T>()
                    // All rows are mapped before the lock is released, so the returned list no
                    // longer depends on the result set.
                    while (rs.next()) hasil.add(baca(rs))
                    hasil
                }
            }
        }

    /** INSERT/UPDATE/DELETE berparameter; menjawab jumlah baris yang berubah. */
    internal fun ubah(sql: String, vararg args: Any?): Int = synchronized(koneksi) {
        koneksi.prepareStatement(sql).use { st ->
            args.forEachIndexed { i, a -> st.setObject(i + 1, a) }
            // Answers the affected row count, for example 0 when an UPDATE matches no id.
            st.executeUpdate()
        }
    }

    /** Menjalankan skema (pernyataan dipisah `;`). */
    internal fun terapkanSkema(skema: String) = synchronized(koneksi) {
        // Lines starting with -- are dropped before splitting on ;, so two CREATE statements with
        // comment lines between them run as exactly two statements; blank pieces after the last ;
        // are skipped.
        koneksi.createStatement().use { st ->
            skema.lines().filterNot { it.trimStart().startsWith("--") }.joinToString("\n")
                .split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { st.execute(it) }
        }
    }

    internal fun tutup() = synchronized(koneksi) { koneksi.close() }
}

internal fun ResultSet.teks(kolom: String): String? = getString(kolom)
/**
 * Goes through getObject so SQL NULL stays null instead of becoming 0.0.
 */
internal fun ResultSet.angka(kolom: String): Double? = (getObject(kolom) as Number?)?.toDouble()
/**
 * getInt reads SQL NULL as 0.
 */
internal fun ResultSet.bulat(kolom: String): Int = getInt(kolom)
internal fun ResultSet.panjang(kolom: String): Long = getLong(kolom)
