/*
 * Starts the desktop program: the local database is opened before any window appears, then a
 * Voyager navigator starts on BerandaScreen with one SessionManager and one RepositorySwitcher
 * provided to every screen. BerandaScreen pushes the master-data screens. It also holds three
 * pieces of state that decide which overlay is shown: a picker dialog, an unpaid-invoice list or
 * an image-crop dialog. BarangScreen loads its product list and lookup maps in one effect keyed by
 * a counter, and closing its unit or variant sheet bumps that counter so the data is read again.
 */
package snr.keikopos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import javax.swing.JFileChooser
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.master.BarangDesktopGrid
import snr.keikopos.feature.master.BarangUnitSheet
import snr.keikopos.feature.master.BarangVarianSheet
import snr.keikopos.feature.master.CropImageDialog
import snr.keikopos.feature.master.CustomerFullScreenBinding
import snr.keikopos.feature.master.CustomerTypeFullScreenBinding
import snr.keikopos.feature.master.SupplierFullScreenBinding
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.shared.PilihFakturSheet
import snr.keikopos.feature.shared.toFakturPilihan
import snr.keikopos.global.AppViewportState
import snr.keikopos.models.v_BarangModel

/** Titik mulai: jendela, tema, database lokal, lalu navigator dengan beranda. */
fun main() {
    // Opened before composition so the schema is applied before any screen queries the database; a
    // failure here throws out of main before a window is shown.
    DatabaseHelper.open()
    application {
        val windowState = rememberWindowState(width = 1200.dp, height = 800.dp)
        // Closing the window ends the whole application.
        Window(onCloseRequest = ::exitApplication, state = windowState, title = "KeikoPOS — Master Data") {
            // Keyed on the width, so AppViewportState receives each new window width, starting
            // with the initial 1200 dp.
            LaunchedEffect(windowState.size.width) { AppViewportState.perbaruiLebar(windowState.size.width) }
            MaterialTheme {
                // remember keeps one SessionManager and one RepositorySwitcher for the window's
                // lifetime, so every screen reading these locals shares the same instances.
                CompositionLocalProvider(
                    LocalSessionManager provides remember { SessionManager() },
                    LocalRepositorySwitcher provides remember { RepositorySwitcher() },
                ) {
                    Navigator(BerandaScreen)
                }
            }
        }
    }
}

/** Beranda: satu pintu untuk setiap pekerjaan master data. */
object BerandaScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        // Which dialog is open: "supplier", "customer", or an invoice title such as "Faktur
        // Hutang", which also becomes the dialog heading; null means no dialog.
        var pemilih by remember { mutableStateOf<String?>(null) }
        // Invoice list for the invoice dialog, filled in the same click that sets pemilih.
        var faktur by remember { mutableStateOf<List<FakturPilihan>?>(null) }
        // Path of the image picked for cropping; null hides the crop dialog.
        var gambar by remember { mutableStateOf<String?>(null) }
        // Closes the picker dialog and shows the message; every pick result, including a finished
        // crop, is reported through it.
        val kabar: (String) -> Unit = { pesan -> pemilih = null; scope.launch { snackbarHostState.showSnackbar(pesan) } }

        Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { padding ->
            Column(Modifier.padding(padding).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Master Data", style = MaterialTheme.typography.headlineMedium)
                Button({ navigator.push(CustomerFullScreenBinding()) }) { Text("Customer") }
                Button({ navigator.push(SupplierFullScreenBinding()) }) { Text("Supplier") }
                Button({ navigator.push(CustomerTypeFullScreenBinding()) }) { Text("Tipe Customer") }
                Button({ navigator.push(BarangScreen) }) { Text("Barang") }
                Button({ pemilih = "supplier" }) { Text("Cari Supplier") }
                Button({ pemilih = "customer" }) { Text("Cari Customer") }
                // Unpaid purchase invoices are read synchronously during the click and converted
                // for the shared picker before the dialog composes.
                Button({ pemilih = "Faktur Hutang"; faktur = DatabaseHelper.fakturBeliBelumLunas().map { it.toFakturPilihan() } }) { Text("Faktur Hutang") }
                Button({ pemilih = "Faktur Piutang"; faktur = DatabaseHelper.fakturJualBelumLunas().map { it.toFakturPilihan() } }) { Text("Faktur Piutang") }
                Button({
                    val pilih = JFileChooser()
                    // showOpenDialog blocks until the chooser closes; cancelling leaves gambar
                    // unchanged, so no crop dialog opens.
                    if (pilih.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) gambar = pilih.selectedFile.path
                }) { Text("Crop Gambar") }
            }
        }
        // Composed after the Scaffold so the dialog sits above the menu; any jenis other than the
        // two picker keys falls to the invoice sheet.
        pemilih?.let { jenis ->
            Dialog(onDismissRequest = { pemilih = null }) {
                Surface(Modifier.size(720.dp, 560.dp), shape = MaterialTheme.shapes.large) {
                    when (jenis) {
                        "supplier" -> CariSupplier(onClose = { pemilih = null }) { kabar("Supplier dipilih: ${it.kode} ${it.nama ?: ""}") }
                        "customer" -> CariCustomer(onClose = { pemilih = null }) { kabar("Customer dipilih: ${it.kode} ${it.nama}") }
                        else -> PilihFakturSheet(judul = "Pilih $jenis", daftar = faktur.orEmpty(),
                            onPilih = { kabar("Faktur dipilih: ${it.noTrx}") }, onTutup = { pemilih = null })
                    }
                }
            }
        }
        // Finishing or dismissing the crop clears gambar, which removes the dialog on the next
        // composition.
        gambar?.let { path ->
            CropImageDialog(show = true, imagePath = path,
                onCrop = { hasil -> gambar = null; kabar("Gambar disimpan: $hasil") }, onDismiss = { gambar = null })
        }
    }
}

/** Daftar barang dari database; barang terpilih membuka sheet unit atau varian. */
object BarangScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val snackbarHostState = remember { SnackbarHostState() }
        // Used only to map supplier codes to names for the grid.
        val supplierRepo = LocalRepositorySwitcher.current.supplierRepository
        // Reload counter: the effect below keys on it, so incrementing it reads everything again.
        var muat by remember { mutableStateOf(0) }
        var daftar by remember { mutableStateOf(emptyList<v_BarangModel>()) }
        // Per-kode maps built alongside daftar, so the grid's callbacks look values up instead of
        // querying while drawing.
        var stok by remember { mutableStateOf(emptyMap<String, List<Pair<String, Double>>>()) }
        var varian by remember { mutableStateOf(emptyMap<String, Int>()) }
        var unit by remember { mutableStateOf(emptyMap<String, Int>()) }
        var namaSupplier by remember { mutableStateOf(emptyMap<String, String>()) }
        // Selected barang; null hides the Unit and Varian buttons and both sheets.
        var terpilih by remember { mutableStateOf<v_BarangModel?>(null) }
        // Which sheet is open: "unit", "varian", or empty for none.
        var sheet by remember { mutableStateOf("") }

        // Reads run one after another: one list query, then for each barang one stock, one variant
        // and one unit query, then the supplier list; with 50 barang that is 151 database queries
        // plus the supplier read.
        LaunchedEffect(muat) {
            val sumber = DatabaseHelper.sumberDataStok
            daftar = sumber.daftarBarang()
            stok = daftar.associate { it.kode to sumber.stokPerLokasi(it.kode) }
            // Counts only live variants, since the variant DAO query already excludes isDeleted
            // rows.
            varian = daftar.associate { it.kode to sumber.varianBarang(it.kode).size }
            // Counts only units whose isDeleted is 0, as SumberDataStok.unitBarang drops the rest.
            unit = daftar.associate { it.kode to sumber.unitBarang(it.kode).size }
            // A supplier without a name maps to an empty string.
            namaSupplier = supplierRepo.getSupplierList().associate { it.kode to (it.nama ?: "") }
        }

        // Pesan tampil di atas, sebab sheet unit/varian menutupi bagian bawah layar.
        Box(Modifier.fillMaxSize()) {
            Column(Modifier.padding(16.dp).fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton({ navigator.pop() }) { Text("Kembali") }
                    terpilih?.let { b ->
                        Text("${b.kode} ${b.nama ?: ""}", Modifier.padding(top = 10.dp))
                        Button({ sheet = "unit" }) { Text("Unit") }
                        Button({ sheet = "varian" }) { Text("Varian") }
                    }
                }
                Box(Modifier.fillMaxWidth().weight(1f)) {
                    // jumlahBatch is always 0 here; the other values come from the maps, with 0 or
                    // an empty list for a kode missing from them.
                    BarangDesktopGrid(
                        daftar = daftar,
                        namaJenis = { it.jenis ?: "" },
                        namaSupplier = { namaSupplier[it.supplier] ?: it.supplier ?: "" },
                        stokPerLokasi = { stok[it].orEmpty() },
                        jumlahVarian = { varian[it] ?: 0 },
                        jumlahBatch = { 0 },
                        jumlahUnit = { unit[it] ?: 0 },
                        onSelect = { terpilih = it },
                    )
                }
            }
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.TopCenter))
        }
        // Without a selection the function returns here, so neither sheet is composed.
        val kode = terpilih?.kode ?: return
        // Closing either sheet also bumps muat, so the counts and stock reflect changes made in
        // the sheet.
        val tutup: () -> Unit = { sheet = ""; muat++ }
        // Both sheets stay composed while a barang is selected; visible alone decides which one
        // shows.
        BarangUnitSheet(visible = sheet == "unit", onDismiss = tutup, kodeBarang = kode, snackbarHostState = snackbarHostState)
        BarangVarianSheet(visible = sheet == "varian", onDismiss = tutup, kodeBarang = kode, snackbarHostState = snackbarHostState)
    }
}
