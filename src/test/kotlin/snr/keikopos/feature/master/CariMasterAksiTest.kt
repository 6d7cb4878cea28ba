/*
 * Checks the lookup helpers that resolve a typed code to a master record, plus ambilCustomerByKode
 * against a temporary database. Suppliers a and c share code S0001 with different ids, so the
 * tests can see which match a helper picks. The cases cover blank codes, case and spacing, an id
 * argument that decides between matches or serves as a fallback, and several source lists searched
 * in order.
 */
package snr.keikopos.feature.master

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.master.HasilCariMaster.Sisipkan
import snr.keikopos.feature.master.HasilCariMaster.SudahSesuai
import snr.keikopos.feature.master.HasilCariMaster.TidakAda
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.EDCModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.CustomerRepository

/** Cabang pencarian master lewat kode (CariMasterAksi, CustomerLookup, CustomerLookupDb). */
class CariMasterAksiTest {
    private val a = SupplierModel(id = "a", kode = "S0001")
    private val b = SupplierModel(id = "b", kode = "S0002")
    /**
     * Same code as a but a different id, so two records match S0001.
     */
    private val c = SupplierModel(id = "c", kode = "S0001")

    @Test
    fun putuskanCariMaster_kosong_tiadaHasil_kunciPertamaAtauBelakangan() {
        val da = a.sebagaiDicari()
        val dc = c.sebagaiDicari()
        assertEquals(TidakAda, putuskanCariMaster("  ", "a", listOf(da)))
        assertEquals(TidakAda, putuskanCariMaster("S0001", "a", emptyList()))
        // The first result has id a, equal to the given id, so the result is SudahSesuai.
        assertEquals(SudahSesuai, putuskanCariMaster("S0001", "a", listOf(da, dc)))
        // Hanya hasil pertama dibandingkan dengan id terkunci.
        assertEquals(Sisipkan, putuskanCariMaster("S0001", "a", listOf(dc, da)))
        // With no id given, even a single matching result yields Sisipkan.
        assertEquals(Sisipkan, putuskanCariMaster("S0001", null, listOf(da)))
    }

    @Test
    fun masterUntukKode_kosong_hurufSpasi_kunciCadangan_beberapaDaftar() {
        assertNull(supplierUntukKode(listOf(listOf(a)), " ", "a"))
        // The code is trimmed and compared without case, so " s0001 " finds a even though b comes
        // first.
        assertEquals(a, supplierUntukKode(listOf(listOf(b, a)), " s0001 ", null))
        // No code matches, so the record whose id equals the fallback b is returned.
        assertEquals(b, supplierUntukKode(listOf(listOf(a, b)), "S9999", "b"))
        assertNull(supplierUntukKode(listOf(listOf(a)), "S9999", null))
        // Daftar pertama menang, juga lewat kunci cadangannya, atas kode cocok di daftar berikutnya.
        assertEquals(b, supplierUntukKode(listOf(listOf(b), listOf(c)), "S0001", "b"))
        // The empty first list is skipped, and c, the first match in the next list, wins over a.
        assertEquals(c, supplierUntukKode(listOf(emptyList(), listOf(c, a)), "S0001", null))
        // EDC dicocokkan lewat noAccount.
        val edc = EDCModel(id = "e", noAccount = "123-45")
        assertEquals(edc, edcUntukKode(listOf(listOf(edc)), "123-45", null))
    }

    @Test
    fun ambilCustomerByKode_kosongDanSpasi(): Unit = runBlocking {
        // A new file per run, so the repository starts with only the customer saved below.
        val berkas = File.createTempFile("lookup", ".db")
        DatabaseHelper.open(berkas.path)
        val repo = CustomerRepository()
        repo.saveCustomer(CustomerModel(id = "1", kode = "C0001", nama = "Budi"))
        assertEquals(emptyList<CustomerModel>(), ambilCustomerByKode(repo, "   "))
        // As with the in-memory helpers, the code is trimmed and compared without case.
        assertEquals(listOf("1"), ambilCustomerByKode(repo, " c0001 ").map { it.id })
        assertEquals(emptyList<CustomerModel>(), ambilCustomerByKode(repo, "C9999"))
        berkas.delete()
    }
}
