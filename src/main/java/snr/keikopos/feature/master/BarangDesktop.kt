/*
 * Shows a list of goods in a desktop data grid with an edit button on each row and column totals
 * for price and stock. BarangDesktopGrid builds one DataGridState, restores its column layout from
 * AppSettingService under a fixed key and writes it back whenever it changes. nilaiBarang turns an
 * item and a column key into display text plus an optional number for the grid. SelBarang draws
 * each cell: some keys are drawn directly, and the rest use nilaiBarang's result. Stock is the sum
 * of the per-location quantities, or the item's own stock field when there are none.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.data.AppSettingService
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatNumber
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.models.v_BarangModel
import snr.keikopos.theme.statusRona

/** Daftar barang desktop dalam grid; tata letak kolom disimpan di pengaturan.
 *  Data/teks dari caller. */
@Composable
fun BarangDesktopGrid(
    daftar: List<v_BarangModel>,
    namaJenis: (v_BarangModel) -> String,
    namaSupplier: (v_BarangModel) -> String,
    stokPerLokasi: (String) -> List<Pair<String, Double>>,
    jumlahVarian: (String) -> Int,
    jumlahBatch: (String) -> Int,
    jumlahUnit: (String) -> Int,
    onSelect: (v_BarangModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The layout is read from and written to this one key, so renaming it means a previously saved
    // layout is no longer found.
    val kunciTataLetak = "desktop_grid_layout_barang"
    // remember keeps a single service instance across recompositions, so reads and writes go
    // through the same object.
    val simpanan = remember { AppSettingService() }
    // The state is built once; valueOf reads the newest lambdas passed in, so sorting and totals
    // follow data that loads later.
    val nilaiTerkini by rememberUpdatedState { item: v_BarangModel, key: String ->
        nilaiBarang(item, key, namaJenis, namaSupplier, stokPerLokasi,
            jumlahVarian, jumlahBatch, jumlahUnit)
    }
    // remember has no keys, so the columns, the kode-based row id and the restored layout are
    // fixed when the grid first composes. A setting changed elsewhere afterwards is not reapplied
    // here.
    val state = remember {
        DataGridState<v_BarangModel>(
            columns = kolomBarang(),
            idOf = { it.kode },
            valueOf = { item, key -> nilaiTerkini(item, key) },
        ).apply { applyTataLetak(simpanan.getItem(kunciTataLetak)) }
    }
    // Simpan tata letak setiap kali berubah — best-effort, kegagalan diabaikan.
    val tataLetak = state.encodeTataLetak()
    // The effect restarts each time the encoded string changes. On first composition it also runs
    // and writes back the layout that was just restored.
    LaunchedEffect(tataLetak) {
        runCatching { simpanan.setItem(kunciTataLetak, tataLetak) }
    }
    // These names must match column keys in kolomBarang. The grid gets their numbers from
    // nilaiBarang, where harga and stok are the keys that carry a numeric value for totals.
    val statKolom = listOf("harga", "stok")
    DesktopDataGrid(
        state = state,
        rows = daftar,
        modifier = modifier,
        zebra = true,
        kolomTotal = statKolom,
        emptyTitle = "Belum ada barang",
        emptyMessage = "Tambahkan barang baru, atau ubah kata kunci pencarian di atas.",
        onSelect = onSelect,
        aksi = { item -> Row(verticalAlignment = Alignment.CenterVertically) {
            // The button calls the same onSelect as selecting the row, so both lead to the same
            // action for the item.
            CustomIconButton(
                icon = Icons.Default.Edit,
                onClick = { onSelect(item) },
                tint = MaterialTheme.colorScheme.secondary,
                size = DesktopMetrics.ctlHSm,
                contentDescription = "Ubah barang",
                tooltip = "Buka form ubah barang ini",
            )
        } },
        sel = { item, kolom ->
            SelBarang(item, kolom, namaJenis, namaSupplier, stokPerLokasi,
                jumlahVarian, jumlahBatch, jumlahUnit)
        },
    )
}

/**
 * The key strings here are matched literally in nilaiBarang and SelBarang, so a renamed key falls
 * to their fallback branches. List order gives the default column order. hpp starts hidden, and
 * satuan, lokasi and status cannot be sorted.
 */
private fun kolomBarang(): List<DataGridColumn> = listOf(
    DataGridColumn("kode", "Kode", weight = 1.1f, tipe = DataGridTipe.TEKS),
    DataGridColumn("nama", "Nama Barang", weight = 2.2f),
    DataGridColumn("jenis", "Jenis", weight = 1.1f),
    DataGridColumn("satuan", "Satuan", weight = 0.7f, align = DataGridAlign.TENGAH, sortable = false),
    DataGridColumn("harga", "Harga", weight = 1.0f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("stok", "Stok", weight = 0.9f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("lokasi", "Stok per Lokasi", weight = 1.3f, sortable = false),
    DataGridColumn("supplier", "Supplier", weight = 1.3f),
    DataGridColumn("status", "Status", weight = 0.8f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, sortable = false),
    DataGridColumn("varian", "Varian", weight = 0.6f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("batch", "Batch", weight = 0.6f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("unit", "Unit", weight = 0.6f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("hpp", "HPP", weight = 1.0f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA, visible = false),
)

/**
 * For example, locations [("A", 3.0), ("B", 2.5)] give 5.5. An empty list falls back to item.stok,
 * or 0.0 when that is null. A non-empty list that sums to 0 gives 0, not item.stok.
 */
private fun totalStokBarang(
    item: v_BarangModel, stokPerLokasi: (String) -> List<Pair<String, Double>>,
): Double = stokPerLokasi(item.kode).takeIf { it.isNotEmpty() }?.sumOf { it.second } ?: (item.stok ?: 0.0)

/**
 * Deletion is checked first, so a deleted item that is also inactive shows DELETED. Any status
 * other than 0, including null, counts as AKTIF.
 */
private fun statusBarang(item: v_BarangModel): String = when {
    item.isDeleted == 1 -> "DELETED"
    item.status == 0 -> "NONAKTIF"
    else -> "AKTIF"
}

private fun nilaiBarang(
    item: v_BarangModel,
    key: String,
    namaJenis: (v_BarangModel) -> String,
    namaSupplier: (v_BarangModel) -> String,
    stokPerLokasi: (String) -> List<Pair<String, Double>>,
    jumlahVarian: (String) -> Int,
    jumlahBatch: (String) -> Int,
    jumlahUnit: (String) -> Int,
): DataGridNilai {
    // This is computed for every key, not only stok, so stokPerLokasi runs on each value lookup.
    val stok = totalStokBarang(item, stokPerLokasi)
    // Numeric columns return both text and a number. A null harga becomes 0.0 for both. A count of
    // 3 becomes ("3", 3.0). Any unknown key yields empty text with no number.
    return when (key) {
        "kode" -> DataGridNilai(item.kode)
        "nama" -> DataGridNilai(item.nama ?: "")
        "jenis" -> DataGridNilai(namaJenis(item) ?: item.jenis ?: "")
        "supplier" -> DataGridNilai(namaSupplier(item) ?: item.supplier ?: "")
        "satuan" -> DataGridNilai(item.satuan ?: "")
        "harga" -> DataGridNilai(formatNumber(item.harga ?: 0.0), item.harga ?: 0.0)
        "stok" -> DataGridNilai(formatNumber(stok), stok)
        "lokasi" -> DataGridNilai(
            stokPerLokasi(item.kode).joinToString(" · ") { (lok, s) -> "$lok:${formatNumber(s)}" },
        )
        "status" -> DataGridNilai(statusBarang(item))
        "varian" -> { val n = jumlahVarian(item.kode); DataGridNilai(n.toString(), n.toDouble()) }
        "batch" -> { val n = jumlahBatch(item.kode); DataGridNilai(n.toString(), n.toDouble()) }
        "unit" -> { val n = jumlahUnit(item.kode); DataGridNilai(n.toString(), n.toDouble()) }
        "hpp" -> DataGridNilai(formatNumber(item.hpp ?: 0.0), item.hpp ?: 0.0)
        else -> DataGridNilai("")
    }
}

/** Render sel kustom: stok per lokasi multi-angka, status badge bernada-warna. */
@Composable
private fun SelBarang(
    item: v_BarangModel,
    kolom: DataGridColumn,
    namaJenis: (v_BarangModel) -> String,
    namaSupplier: (v_BarangModel) -> String,
    stokPerLokasi: (String) -> List<Pair<String, Double>>,
    jumlahVarian: (String) -> Int,
    jumlahBatch: (String) -> Int,
    jumlahUnit: (String) -> Int,
) {
    // nama, lokasi, status, kode, supplier, satuan and jenis are drawn here. harga, stok, varian,
    // batch, unit and hpp go to the else branch, which takes its text from nilaiBarang.
    when (kolom.key) {
        "nama" -> {
            // Deleted items are shown in the theme's error color so they stand out from active
            // ones.
            val warna = if (item.isDeleted == 1) MaterialTheme.colorScheme.error
            else MaterialTheme.colorScheme.onSurface
            Text(
                item.nama ?: "", color = warna,
                fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
        "lokasi" -> {
            // Setiap lokasi tampil inline dalam satu baris.
            val teks = stokPerLokasi(item.kode)
                .joinToString(" · ") { (lok, s) -> "$lok:${formatNumber(s)}" }
                .ifBlank { "—" }
            // With no location entries, the joined text is blank and a dash is shown instead.
            Text(
                teks, fontSize = DesktopMetrics.fsLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
        }
        "status" -> {
            val status = statusBarang(item)
            // The same tone supplies the badge's ink color and its rona, so the text and the badge
            // styling stay consistent for each status.
            val rona = statusRona(status)
            BadgeBox(
                text = status,
                color = rona.ink,
                tooltip = when (status) {
                    "DELETED" -> "Barang ini sudah dihapus (masih bisa dipulihkan)"
                    "NONAKTIF" -> "Barang tidak aktif — tidak muncul di transaksi"
                    else -> "Barang aktif"
                },
                rona = rona,
            )
        }
        "kode" -> {
            // Like the name, the code turns error-colored for deleted items. Unlike the name, it
            // sets no line limit.
            val warna = if (item.isDeleted == 1) MaterialTheme.colorScheme.error
            else MaterialTheme.colorScheme.primary
            Text(
                item.kode, color = warna,
                fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.SemiBold,
            )
        }
        "supplier", "satuan", "jenis" -> {
            // Blank values from any of the three sources show as a dash.
            Text(
                text = when (kolom.key) {
                    "satuan" -> item.satuan ?: ""
                    "jenis" -> namaJenis(item) ?: item.jenis ?: ""
                    else -> namaSupplier(item) ?: item.supplier ?: ""
                }.ifBlank { "—" },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = DesktopMetrics.fsGrid,
                maxLines = 1,
            )
        }
        else -> {
            // The same function that feeds the grid's values builds this cell's text, so the drawn
            // text and the value the grid reads stay the same.
            val nilai = nilaiBarang(item, kolom.key, namaJenis, namaSupplier, stokPerLokasi,
                jumlahVarian, jumlahBatch, jumlahUnit)
            // Kolom jumlah (varian/batch/unit): 0 = tidak relevan → "—", bukan "0".
            val isCount = kolom.key in setOf("varian", "batch", "unit")
            // For example, a varian count of 0 shows "—", while a stok of 0 still shows its
            // formatted number because stok is not a count column. Any other blank text also
            // becomes a dash.
            val teks = if (isCount && (nilai.angka ?: 0.0) <= 0.0) "—" else nilai.teks.ifBlank { "—" }
            // Of these columns, only harga passes true for rataKanan. All the others pass false.
            val rata = kolom.key == "harga"
            val warna = when {
                // Stock at or below zero, including negative values such as -2, is drawn with the
                // ink of the "habis" tone.
                kolom.key == "stok" && (nilai.angka ?: 0.0) <= 0.0 -> statusRona("habis").ink
                kolom.key == "harga" -> MaterialTheme.colorScheme.onSurface
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            DesktopSelAngka(teks, rataKanan = rata, warna = warna)
        }
    }
}
