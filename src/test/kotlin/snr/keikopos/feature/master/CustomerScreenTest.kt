/*
 * Exercises the customer master end to end on a temporary SQLite file. The narrow form runs
 * through Navigator and CustomerFullScreenBinding, the wide grid through CustomerScreen, and a few
 * functions are called directly. Layout width lives in the global AppViewportState, so layarSempit
 * sets it to 600 dp before composing and tutup sets it back to 1200 dp after each test. The
 * helpers wait for text, find fields by label, press Enter in the code field, and advance the test
 * clock so a snackbar is gone before the next button press. Results are checked on screen and also
 * through CustomerRepository or raw SQL.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.CustomerRepository

/** Master customer lewat CustomerFullScreenBinding / CustomerScreen, database sementara. */
@OptIn(ExperimentalTestApi::class)
class CustomerScreenTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * JUnit creates a new instance per test, so each test opens its own empty file.
     */
    private val berkas = File.createTempFile("customer", ".db")
    private val repo = CustomerRepository()

    @Before
    fun buka() = DatabaseHelper.open(berkas.path)

    @After
    fun tutup() {
        // Puts the shared width back to 1200 dp so a narrow setting does not carry into the next
        // test.
        AppViewportState.perbaruiLebar(1200.dp)
        berkas.delete()
    }

    /**
     * Polls the semantics tree for up to 5 seconds. substring lets it match part of a longer
     * message.
     */
    private fun ada(teks: String, substring: Boolean = false) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(teks, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun isian(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    private fun kode() = rule.onNodeWithContentDescription("Kode customer")
    /**
     * Replaces the code text, then focuses the field and presses Enter, which starts the lookup.
     * waitForIdle lets the resulting load settle.
     */
    private fun enterKode(teks: String) {
        kode().performTextReplacement(teks)
        kode().performClick().performKeyInput { pressKey(Key.Enter) }
        rule.waitForIdle()
    }
    /**
     * Moves the virtual clock 10 seconds ahead so a showing snackbar times out instead of covering
     * buttons.
     */
    private fun tungguSnackbar() = rule.mainClock.advanceTimeBy(10_000)

    private fun layarSempit() {
        AppViewportState.perbaruiLebar(600.dp)
        rule.setContent { MaterialTheme { Box(Modifier.size(600.dp, 900.dp)) { Navigator(CustomerFullScreenBinding()) } } }
    }

    @Test
    fun layarSempit_kodeLama_simpanDenganTipeHarga_ubah_hapusSoft_dipulihkan() {
        // Seeds one price type so the dropdown has Grosir to offer.
        DatabaseHelper.database.customerTypeDao().insert(CustomerTypeEntity(nama = "Grosir"))
        layarSempit()
        // Tanpa prefix: penomoran lama C0001 dan peringatannya.
        ada("C0001")
        ada("Prefix Customer belum diatur", substring = true)
        isian("Nama").performTextInput("Budi")
        rule.onNodeWithContentDescription("Pilih tipe harga customer").performClick()
        rule.onNodeWithText("Grosir").performClick()
        tungguSnackbar()
        rule.onNodeWithText("SIMPAN").performClick()
        ada("Data berhasil disimpan")
        // The new customer is stored with code C0001 and the chosen type name.
        assertEquals(listOf("C0001" to "Grosir"), repo.getCustomerList().map { it.kode to it.tipeHarga })
        // After saving, the form resets and offers the next number.
        ada("C0002")
        tungguSnackbar()
        // Enter di kode membuka customer yang ada; ubah minta konfirmasi.
        enterKode("C0001")
        ada("UPDATE")
        // The name field is found by its current value Budi, because hasText also matches a
        // field's text.
        isian("Budi").performTextReplacement("Budi Santoso")
        rule.onNodeWithText("UPDATE").performClick()
        rule.onNodeWithText("YA").performClick()
        ada("Data berhasil diupdate")
        assertEquals(listOf("Budi Santoso"), repo.getCustomerList().map { it.nama })
        tungguSnackbar()
        // Hapus dari baris daftar (dialog): soft delete.
        rule.onNodeWithText("DAFTAR").performClick()
        rule.onNodeWithText("Budi Santoso").performClick()
        rule.onNodeWithText("HAPUS").performClick()
        rule.onNodeWithText("Hapus Customer").assertExists()
        // With the dialog open there are two HAPUS nodes, and the second one confirms.
        rule.onAllNodes(hasText("HAPUS"))[1].performClick()
        rule.waitUntil(5_000) { repo.getCustomerList().isEmpty() }
        // getCustomerList no longer returns the row, but the table still holds it.
        val sisa = DatabaseHelper.database.kueri("SELECT kode, isDeleted FROM Customer") { it.getString(1) to it.getInt(2) }
        assertEquals(listOf("C0001" to 1), sisa)
        // Kode yang dihapus tidak diberikan lagi; Enter membuka yang dihapus, UPDATE memulihkannya.
        ada("C0002")
        tungguSnackbar()
        enterKode("C0001")
        ada("Budi Santoso")
        rule.onNodeWithText("UPDATE").performClick()
        rule.onNodeWithText("YA").performClick()
        rule.waitUntil(5_000) { repo.getCustomerList().size == 1 }
    }

    @Test
    fun enterKode_kosong_bedaHurufDanSpasi_idTerkunci() {
        repo.saveCustomer(CustomerModel(id = "a", kode = "C0001", nama = "Ani"))
        repo.saveCustomer(CustomerModel(id = "b", kode = "C0002", nama = "Bayu"))
        layarSempit()
        ada("C0003")
        // Kode kosong: diisi kode otomatis lagi, form tetap baru.
        enterKode("")
        ada("C0003")
        rule.onNodeWithText("SIMPAN").assertExists()
        // Huruf kecil dan spasi tetap cocok.
        enterKode(" c0001 ")
        ada("Ani")
        ada("UPDATE")
        // Kode baru untuk customer yang sedang diubah: tetap customer itu (id terkunci).
        enterKode("C0099")
        rule.onNodeWithText("Ani").assertExists()
        rule.onNodeWithText("UPDATE").assertExists()
        // Kode milik customer lain membuka customer itu.
        enterKode("C0002")
        ada("Bayu")
    }

    @Test
    fun layarLebar_pointDitolakLaluDisimpan_kodeBerprefix_yangDihapusTampil_gridMembukaSheet() {
        // The prefix is stored before composing, so the screen reads CS- on its first load.
        AppSettingService().setItem("prefix_customer", "CS-")
        repo.saveCustomer(CustomerModel(id = "a", kode = "CS-0007", nama = "Andalas", point = 3.0))
        // A deleted customer with the highest number, showing that a deleted code still counts
        // toward the next one.
        repo.saveCustomer(CustomerModel(id = "d", kode = "CS-0009", nama = "Lama", isDeleted = 1))
        rule.setContent { MaterialTheme { Box(Modifier.size(1200.dp, 800.dp)) { CustomerScreen(popScreen = {}) } } }
        ada("Andalas")
        ada("DELETED")
        // Point: teks bukan angka ditolak, angka disimpan dan tampil di grid.
        rule.onAllNodesWithContentDescription("Edit Point")[0].performClick()
        // The comma and trailing letter make the text invalid, so the stored point stays 3.0.
        isian("Point").performTextReplacement("12,5x")
        rule.onNodeWithText("SIMPAN POINT").performClick()
        ada("Nilai point tidak valid")
        assertEquals(3.0, repo.getCustomerList().single().point)
        isian("Point").performTextReplacement("12.5")
        rule.onNodeWithText("SIMPAN POINT").performClick()
        ada("Point Andalas diubah menjadi", substring = true)
        assertEquals(12.5, repo.getCustomerList().single().point)
        // The grid shows the value in the same format that formatNumber produces.
        ada(formatNumber(12.5))
        tungguSnackbar()
        // Dengan prefix: kode berikut di belakang prefix (juga yang dihapus), tanpa peringatan.
        rule.onNodeWithText("TAMBAH").performClick()
        ada("Tambah Customer")
        // CS-0009 is the highest number in use, so 9 + 1 gives CS-0010.
        ada("CS-0010")
        assertEquals(0, rule.onAllNodes(hasText("Prefix Customer", substring = true)).fetchSemanticsNodes().size)
        isian("Nama").performTextInput("Citra")
        rule.onNodeWithText("SIMPAN").performClick()
        rule.waitUntil(5_000) { repo.getCustomerList().size == 2 }
        tungguSnackbar()
        // Clicking a grid row opens the edit sheet titled Ubah Customer.
        rule.onNodeWithText("Andalas").performClick()
        ada("Ubah Customer")
    }

    @Test
    fun simpanPoint_dimuatUlangSebelumPesanDitutup() = runBlocking {
        repo.saveCustomer(CustomerModel(id = "a", kode = "C0001", nama = "Ani", point = 1.0))
        // Tanpa SnackbarHost pesan tidak pernah ditutup, seperti layar yang ditinggal selagi pesan tampil.
        val pesan = SnackbarHostState()
        var dimuat = false
        val kerja = launch {
            // The state holders and the empty CustomerModel are fresh objects that the test never
            // inspects.
            simpanPointCustomer(repo, repo.getCustomerList().single(), 2.0, pesan, { dimuat = true }, mutableStateOf(false),
                mutableStateOf(ToastLevel.Success), mutableStateOf(false), mutableStateOf(CustomerModel()))
        }
        // Yields until the message is posted. Nothing dismisses it, so the save is still suspended
        // here, and dimuat proves the reload ran before that point.
        while (pesan.currentSnackbarData == null) delay(10)
        assertTrue(dimuat)
        assertEquals(2.0, repo.getCustomerList().single().point)
        // Cancels the save call that is still waiting on the message, so runBlocking can return.
        kerja.cancel()
    }

    @Test
    fun kunciUrut_kodeNamaTanpaHuruf_besarSaldoPointNullNol() {
        // The three customers differ in case, sign and nulls, so each comparator gives a distinct
        // order.
        val a = CustomerModel(kode = "b01", nama = "budi", saldo = null, point = 5.0)
        val b = CustomerModel(kode = "A02", nama = "Andi", saldo = -1.0, point = null)
        val c = CustomerModel(kode = "a01", nama = "Cici", saldo = 2.0, point = -1.0)
        val semua = listOf(a, b, c)
        // Code ignores case: a01, A02, b01.
        assertEquals(listOf(c, b, a), semua.sortedWith(CustomerKodeComparator()))
        // Name ignores case: Andi, budi, Cici.
        assertEquals(listOf(b, a, c), semua.sortedWith(CustomerNamaComparator()))
        // Saldo with null taken as 0: -1, 0, 2 gives b, a, c.
        assertEquals(listOf(b, a, c), semua.sortedWith(CustomerSaldoComparator()))
        // Point with null taken as 0: -1, 0, 5 gives c, b, a.
        assertEquals(listOf(c, b, a), semua.sortedWith(CustomerPointComparator()))
        assertEquals(0, CustomerKodeComparator().compare(CustomerModel(kode = "x1"), CustomerModel(kode = "X1")))
    }
}
