/*
 * Checks the database layer: unit and variant barcode locks, soft-delete tombstones and their
 * versions, stock derived from live variants, the supplier and customer repositories, settings
 * persistence, customer types and unpaid invoices. Before each test a new temp file is opened
 * through DatabaseHelper, so every test starts from an empty schema. Helpers build units and
 * variants for item B01, so each test names only the fields it varies.
 */
package snr.keikopos.db

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.dao.siapkanUnitUntukDisimpan
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.syncStockFromVariants
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.SupplierRepository
import snr.keikopos.util.polaLikeKata

class DataLayerTest {
    /**
     * Kept so a test can reopen the same file and see what earlier writes left behind.
     */
    private lateinit var file: File
    /**
     * Read on each use, so after DatabaseHelper.open runs again the tests reach the newly opened
     * database.
     */
    private val db get() = DatabaseHelper.database

    @Before
    fun bukaDatabaseSementara() {
        file = File.createTempFile("keikopos", ".db").apply { deleteOnExit() }
        DatabaseHelper.open(file.path)
    }

    /**
     * Every unit belongs to B01 with stok 1.0. Only id, barcode and isDeleted vary.
     */
    private fun unit(id: String, barcode: String?, isDeleted: Int = 0) =
        BarangUnitEntity(id = id, kodeBarang = "B01", barcode = barcode, stok = 1.0, isDeleted = isDeleted)

    /**
     * Builds a variant of B01 whose nilai1 equals its id. stok and rowVersion default to 0.
     */
    private fun varian(id: String, barcode: String?, stok: Double = 0.0, rowVersion: Long = 0L) =
        BarangVarianEntity(id = id, kode = "B01", barcode = barcode, nilai1 = id, stok = stok, rowVersion = rowVersion)

    /** Barcode unit hanya dikunci oleh unit AKTIF dengan id lain; barcode di-trim, kosong tidak dikunci. */
    @Test
    fun barcodeUnitDitolakHanyaOlehUnitAktifLain() {
        val dao = db.barangUnitDao()
        dao.upsert(unit("U1", "BC1"))
        dao.upsert(unit("U2", "BC2", isDeleted = 1))

        // U3 with " BC1 " is refused because, after trimming, U1 still holds BC1 as an active
        // unit. null marks the refusal.
        assertNull(siapkanUnitUntukDisimpan(dao, unit("U3", " BC1 ")))
        val sendiri = unit("U1", "BC1")
        // assertSame checks that the very same object comes back, so an allowed unit passes
        // through unchanged.
        assertSame(sendiri, siapkanUnitUntukDisimpan(dao, sendiri))
        val bekasTerhapus = unit("U3", "BC2")
        // BC2 belongs only to the deleted U2, so it counts as free.
        assertSame(bekasTerhapus, siapkanUnitUntukDisimpan(dao, bekasTerhapus))
        val tanpaBarcode = unit("U4", "  ")
        assertSame(tanpaBarcode, siapkanUnitUntukDisimpan(dao, tanpaBarcode))
    }

    /** Upsert unit untuk edit (createdAt null) tidak menghapus createdAt yang tersimpan. */
    @Test
    fun editUnitMempertahankanCreatedAt() {
        val dao = db.barangUnitDao()
        // The first save sets createdAt. The second carries null and a new stok, and only stok may
        // change.
        dao.upsert(unit("U1", null).copy(createdAt = "2024-01-01 08:00:00"))
        dao.upsert(unit("U1", null).copy(stok = 7.0, createdAt = null))
        val u = dao.selectByBarang("B01").single()
        assertEquals("2024-01-01 08:00:00", u.createdAt)
        assertEquals(7.0, u.stok, 0.0)
    }

    /**
     * Calls siapkanUpsertBerkunci keyed on the barcode column. When a tombstone holds the barcode,
     * the lambda takes over that row's id, sets rowVersion from versiSetelahTombstone, and revives
     * the row as live and unsynced.
     */
    private fun upsertBarcode(masuk: BarangVarianEntity, denganTombstone: Boolean = true) =
        db.siapkanUpsertBerkunci<BarangVarianEntity>(
            "BarangVarian", listOf("barcode" to masuk.barcode), masuk, { it.id },
            { m, pemenang ->
                m.copy(id = pemenang.id, rowVersion = versiSetelahTombstone(m.rowVersion, pemenang), isDeleted = 0, isSynced = 0)
            },
            denganTombstone
        )

    /** Kunci barcode varian: bebas, milik sendiri, dipegang varian hidup, atau hanya tombstone. */
    @Test
    fun upsertBerkunciBarcodeVarian() {
        val dao = db.barangVarianDao()
        dao.upsert(varian("HIDUP", "111"))
        // MATI holds 222 at version 5000. Deleting it at time 1000 leaves a tombstone at 5001, not
        // a free barcode.
        dao.upsert(varian("MATI", "222", rowVersion = 5_000L))
        dao.deleteById("MATI", 1_000L)

        val baru = varian("BARU", "333", rowVersion = 10L)
        assertSame(baru, upsertBarcode(baru))
        val sendiri = varian("HIDUP", "111")
        assertSame(sendiri, upsertBarcode(sendiri))
        // A different id claiming 111, which the live HIDUP still holds, is refused.
        assertNull(upsertBarcode(varian("BARU", "111")))

        val gabung = upsertBarcode(varian("BARU", "222", rowVersion = 10L))!!
        assertEquals("MATI", gabung.id)
        // The tombstone was at 5001 (MAX(1000, 5000 + 1)), so merging an incoming version of 10
        // yields 5002, one above it.
        assertEquals(5_002L, gabung.rowVersion)
        assertEquals(0, gabung.isDeleted)
        // Tanpa tombstone di tabel itu, pemegang mana pun menolak.
        assertNull(upsertBarcode(varian("BARU", "222"), denganTombstone = false))
        // An incoming version already above the holder's 5000 stays as it is: 6000.
        assertEquals(6_000L, versiSetelahTombstone(6_000L, varian("X", null, rowVersion = 5_000L)))
    }

    /** Hapus varian: baris tetap ada sebagai tombstone, versi naik walau jam tertinggal; stok barang ikut varian hidup. */
    @Test
    fun hapusVarianDanStokBarang() {
        // Barang stok starts at 99, so the later check shows that value was replaced.
        db.ubah("INSERT INTO Barang (kode, nama, stok) VALUES ('B01', 'Kaos', 99)")
        val dao = db.barangVarianDao()
        dao.upsert(varian("V1", null, stok = 2.0, rowVersion = 2_000L))
        dao.upsert(varian("V2", null, stok = 3.5))
        dao.upsert(varian("V3", null, stok = 10.0))
        dao.deleteById("V3", 500L)
        // V3 at version 0, deleted at time 500, ends at 500. V1 at version 2000, deleted at time
        // 1000, ends at 2001, so the version still rises when the given time is behind.
        dao.deleteById("V1", 1_000L)

        val tombstone = db.kueri("SELECT * FROM BarangVarian WHERE id = 'V1'", baca = dao::baca).single()
        assertEquals(1, tombstone.isDeleted)
        assertEquals(0, tombstone.isSynced)
        assertEquals(2_001L, tombstone.rowVersion)
        // Only V2 is live, because V1 and V3 are tombstones.
        assertEquals(listOf("V2"), DatabaseHelper.sumberDataStok.varianBarang("B01").map { it.id })

        syncStockFromVariants("B01", db.stockDao())
        // Barang stok becomes 3.5, the stock of the only live variant V2, instead of 99.
        assertEquals(3.5, DatabaseHelper.sumberDataStok.daftarBarang().single().stok!!, 0.0)
    }

    /** Supplier terhapus (soft) hilang dari daftar, hitungan, halaman dan pencarian; halaman mengikuti offset. */
    @Test
    fun supplierPagingDanSoftDelete() {
        val repo = SupplierRepository()
        (1..21).forEach { repo.saveSupplier(SupplierModel(id = "id$it", kode = "S%04d".format(it), nama = "Toko Jaya $it")) }
        // kode S9999 sorts after S0001 to S0021, so it lands on the last page.
        repo.saveSupplier(SupplierModel(id = "x", kode = "S9999", nama = "Budi Makmur"))
        // Deleting id21 leaves 21 live rows: S0001 to S0020 plus S9999.
        repo.deleteSupplier("id21")

        assertEquals(21, repo.getSupplierList().size)
        assertEquals(20, repo.getSupplierPaged(20, 0).size)
        // The second page of 20 holds one row, S9999.
        assertEquals(listOf("S9999"), repo.getSupplierPaged(20, 20).map { it.kode })
        assertEquals(20L, repo.getFilteredCount(polaLikeKata("toko jaya")))
        // "%jaya%toko%" needs the words in that order, so no name matches.
        assertEquals(0L, repo.getFilteredCount(polaLikeKata("jaya toko")))
        // Twenty rows match jaya. Offset 19 skips to the last of them, S0020.
        assertEquals(listOf("S0020"), repo.getFilteredSupplierPaged(polaLikeKata("jaya"), 20, 19).map { it.kode })
        // "%s999%" matches kode S9999 because SQLite LIKE ignores ASCII case.
        assertEquals(1L, repo.getFilteredCount(polaLikeKata("s999")))
        // Columns are read by position: isDeleted, isSynced, rowVersion.
        val hapus = db.kueri("SELECT isDeleted, isSynced, rowVersion FROM Supplier WHERE id = 'id21'") {
            Triple(it.getInt(1), it.getInt(2), it.getLong(3))
        }.single()
        assertEquals(1, hapus.first)
        assertEquals(0, hapus.second)
        // rowVersion came from MAX(current millis, 0 + 1), so it is positive.
        assertTrue(hapus.third > 0L)
    }

    /** Customer dicari per kode tanpa peduli huruf besar/kecil; yang dihapus tidak ditemukan; simpan mengganti per id. */
    @Test
    fun customerPerKodeDanSimpanUlang() {
        val repo = CustomerRepository()
        repo.saveCustomer(CustomerModel(id = "c1", kode = "C0001", nama = "Ani", point = 5.0))
        repo.saveCustomer(CustomerModel(id = "c2", kode = "C0002", nama = "Budi"))
        // The lookup with lowercase c0001 finds C0001. Saving the copy replaces row c1 instead of
        // adding a row.
        repo.saveCustomer(repo.getCustomerByKode("c0001")!!.copy(point = 12.5))
        repo.deleteCustomer("c2")

        assertEquals(12.5, repo.getCustomerByKode("C0001")!!.point!!, 0.0)
        // C0002 was soft-deleted, so the by-kode lookup skips it.
        assertNull(repo.getCustomerByKode("C0002"))
        // The default list also leaves out the deleted c2.
        assertEquals(listOf("c1"), repo.getCustomerList().map { it.id })
    }

    /** Pengaturan tersimpan di file database: tetap ada setelah dibuka ulang, dan setItem mengganti nilai lama. */
    @Test
    fun pengaturanBertahanSetelahBukaUlang() {
        AppSettingService().setItem("desktop_grid_layout_barang", "a")
        AppSettingService().setItem("desktop_grid_layout_barang", "b")
        // Reopening the same path shows the value lives in the file, not in memory.
        DatabaseHelper.open(file.path)
        assertEquals("b", AppSettingService().getItem("desktop_grid_layout_barang"))
        assertNull(AppSettingService().getItem("tidak_ada"))
    }

    /** Tipe customer: insert id kembar menjawab 0; hapus menyembunyikan dari daftar. */
    @Test
    fun tipeCustomerInsertDanHapus() {
        val dao = db.customerTypeDao()
        val umum = CustomerTypeEntity(id = "T1", nama = "UMUM", sortOrder = 2)
        assertEquals(1L, dao.insert(umum))
        // A second insert with id T1 returns 0, while the first returned 1.
        assertEquals(0L, dao.insert(umum.copy(nama = "LAIN")))
        dao.upsert(CustomerTypeEntity(id = "T2", nama = "GROSIR", sortOrder = 1))
        // GROSIR comes first, with sortOrder 1 against UMUM's 2.
        assertEquals(listOf("GROSIR", "UMUM"), dao.selectAllList().map { it.nama })
        dao.delete(umum)
        assertEquals(listOf("T2"), dao.selectAllList().map { it.id })
    }

    /** Faktur belum lunas hanya yang sisanya di atas nol. */
    @Test
    fun fakturBelumLunas() {
        // PB3 has a NULL sisaFaktur, which is not above zero, so only PB1 qualifies among the
        // purchases.
        db.ubah("INSERT INTO BeliHead (id, noTrx, sisaFaktur) VALUES ('1', 'PB1', 100), ('2', 'PB2', 0), ('3', 'PB3', NULL)")
        db.ubah("INSERT INTO JualHead (id, noTrx, sisaFaktur) VALUES ('1', 'PJ1', 0), ('2', 'PJ2', 5)")
        assertEquals(listOf("PB1"), DatabaseHelper.fakturBeliBelumLunas().map { it.noTrx })
        assertEquals(listOf("PJ2"), DatabaseHelper.fakturJualBelumLunas().map { it.noTrx })
    }
}
