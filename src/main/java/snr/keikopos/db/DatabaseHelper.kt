/*
 * Keeps the single open KeikoDatabase: open() replaces it after applying the bundled schema, and
 * the database getter opens the default file on first use if open() was never called. Invoice and
 * product reads go through that getter, so each call uses whichever connection is current at that
 * moment.
 */
package snr.keikopos.db

import java.io.File
import java.sql.DriverManager
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.v_BarangModel

/**
 * Pintu ke database lokal. Letak file: properti sistem `keikopos.db`, bawaan
 * `~/.keikopos/keikopos.db`. Skema (resource db/schema.sql) dijalankan setiap kali dibuka.
 */
object DatabaseHelper {
    /**
     * Volatile because the database getter reads it without the lock on its fast path.
     */
    @Volatile
    private var terbuka: KeikoDatabase? = null

    fun defaultPath(): String =
        System.getProperty("keikopos.db") ?: File(System.getProperty("user.home"), ".keikopos/keikopos.db").path

    /** Membuka (atau membuka ulang) file database di [path]. */
    @Synchronized
    fun open(path: String = defaultPath()) {
        // Closes any earlier connection first, so reopening replaces it rather than adding a
        // second one.
        terbuka?.tutup()
        // Creates missing parent folders, since SQLite creates the file but not its directory.
        File(path).absoluteFile.parentFile?.mkdirs()
        val db = KeikoDatabase(DriverManager.getConnection("jdbc:sqlite:$path"))
        // Throws NullPointerException when /db/schema.sql is not on the classpath.
        val skema = DatabaseHelper::class.java.getResource("/db/schema.sql")!!.readText()
        db.terapkanSkema(skema)
        // Published only after the schema ran, so the getter never hands out a connection whose
        // schema step failed.
        terbuka = db
    }

    /**
     * Double-checked: the lock is taken only while nothing is open, and open() locks the same
     * monitor reentrantly, so the first caller opens defaultPath() and later callers reuse it.
     */
    val database: KeikoDatabase
        get() = terbuka ?: synchronized(this) { terbuka ?: run { open(); terbuka!! } }

    val sumberDataStok = SumberDataStok()

    /**
     * Unpaid means sisaFaktur > 0; rows come ordered by tanggal, then noTrx.
     */
    fun fakturBeliBelumLunas(): List<BeliHeadModel> =
        database.kueri("SELECT * FROM BeliHead WHERE sisaFaktur > 0 ORDER BY tanggal, noTrx") { rs ->
            BeliHeadModel(
                id = rs.getString("id"), noTrx = rs.teks("noTrx"), tanggal = rs.teks("tanggal"),
                jTempo = rs.teks("jTempo"), supplier = rs.teks("supplier"), namaSupplier = rs.teks("namaSupplier"),
                total = rs.angka("total"), sisaFaktur = rs.angka("sisaFaktur")
            )
        }

    fun fakturJualBelumLunas(): List<JualHeadModel> =
        database.kueri("SELECT * FROM JualHead WHERE sisaFaktur > 0 ORDER BY tanggal, noTrx") { rs ->
            JualHeadModel(
                id = rs.getString("id"), noTrx = rs.getString("noTrx"), tanggal = rs.teks("tanggal"),
                jTempo = rs.teks("jTempo"), customer = rs.teks("customer"), namaCustomer = rs.teks("namaCustomer"),
                total = rs.angka("total"), sisaFaktur = rs.angka("sisaFaktur")
            )
        }
}

/** Bacaan stok barang untuk layar barang dan sheet unit/varian. */
class SumberDataStok internal constructor() {
    /** Unit aktif satu barang. */
    fun unitBarang(kode: String): List<BarangUnitEntity> =
        DatabaseHelper.database.barangUnitDao().selectByBarang(kode).filter { it.isDeleted == 0 }

    /** Varian hidup satu barang. */
    fun varianBarang(kode: String): List<BarangVarianEntity> =
        DatabaseHelper.database.barangVarianDao().selectByBarang(kode)

    /**
     * Reads the v_Barang view ordered by kode; status becomes an Int and stays null when the
     * column is NULL, while a NULL isDeleted reads as 0.
     */
    fun daftarBarang(): List<v_BarangModel> =
        DatabaseHelper.database.kueri("SELECT * FROM v_Barang ORDER BY kode") { rs ->
            v_BarangModel(
                kode = rs.getString("kode"), nama = rs.teks("nama"), jenis = rs.teks("jenis"),
                supplier = rs.teks("supplier"), satuan = rs.teks("satuan"), harga = rs.angka("harga"),
                hpp = rs.angka("hpp"), stok = rs.angka("stok"), status = rs.angka("status")?.toInt(),
                isDeleted = rs.bulat("isDeleted")
            )
        }

    fun stokPerLokasi(kode: String): List<Pair<String, Double>> = DatabaseHelper.database.stockDao().stokPerLokasi(kode)
}
