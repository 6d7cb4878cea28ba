/*
 * Shows suppliers in a desktop data grid with an edit button on each row, and keeps the grid's
 * encoded layout in AppSettingService under a fixed key. SupplierDesktopGrid builds a
 * DataGridState once from kolomSupplier, a row-key function and nilaiSupplier, then applies the
 * saved layout to it. Whenever the encoded layout changes, it is written back. SelSupplier draws
 * each cell by column key from the value nilaiSupplier gives, and uses error colouring for
 * suppliers marked deleted.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.data.AppSettingService
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.global.formatNumber
import snr.keikopos.models.SupplierModel
import snr.keikopos.theme.statusRona

@Composable
fun SupplierDesktopGrid(
    daftar: List<SupplierModel>,
    onSelect: (SupplierModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps a single settings service across recompositions instead of creating one on
    // each pass.
    val simpanan = remember { AppSettingService() }
    val kunciTataLetak = "desktop_grid_layout_supplier"

    // The state is built once, so the stored layout is read only at creation. The row key is the
    // id when it is not blank, otherwise kode. For example, a supplier with a blank id and kode
    // "S01" is keyed "S01".
    val state = remember {
        DataGridState<SupplierModel>(
            kolomSupplier(),
            { if (it.id.isNotBlank()) it.id else it.kode },
            { s, k -> nilaiSupplier(s, k) },
        ).apply { applyTataLetak(simpanan.getItem(kunciTataLetak)) }
    }
    val tataLetak = state.encodeTataLetak()
    // The effect restarts each time the encoded string changes, including on first composition,
    // which saves the layout that was just applied. runCatching absorbs a failing write so it
    // cannot break the grid.
    LaunchedEffect(tataLetak) { runCatching { simpanan.setItem(kunciTataLetak, tataLetak) } }

    DesktopDataGrid(
        state = state, rows = daftar, modifier = modifier,
        zebra = true, kolomTotal = listOf("saldo"),
        emptyTitle = "Belum ada supplier",
        emptyMessage = "Tambahkan supplier baru, atau ubah kata kunci pencarian di atas.",
        onSelect = onSelect,
        aksi = { s ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The edit button calls the same onSelect as selecting the row, so both open the
                // same handler.
                CustomIconButton(
                    icon = Icons.Default.Edit, onClick = { onSelect(s) },
                    contentDescription = "Ubah supplier",
                    tint = MaterialTheme.colorScheme.secondary,
                    size = DesktopMetrics.ctlHSm,
                    tooltip = "Buka form ubah supplier ini",
                )
            }
        },
    ) { item, kolom -> SelSupplier(item, kolom) }
}

/**
 * Keys here must match the branches in nilaiSupplier and SelSupplier, and "saldo" must match
 * kolomTotal. An unmatched key shows an empty value. Columns marked visible = false start
 * hidden until a saved layout turns them on.
 */
private fun kolomSupplier(): List<DataGridColumn> = listOf(
    DataGridColumn("kode", "Kode", weight = 1f, tipe = DataGridTipe.TEKS),
    DataGridColumn("nama", "Nama", weight = 2.2f),
    DataGridColumn("telepon", "Telepon", weight = 1.1f),
    DataGridColumn("cp", "Contact Person", weight = 1.2f, visible = false),
    DataGridColumn("saldo", "Saldo", weight = 1.1f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("email", "Email", weight = 1.2f, visible = false),
    DataGridColumn("npwp", "NPWP", weight = 1.0f, visible = false),
    DataGridColumn("alamat", "Alamat", weight = 1.6f, visible = false),
    DataGridColumn("status", "Status", 0.8f, DataGridAlign.TENGAH, DataGridTipe.BADGE, false),
)

/**
 * Only isDeleted == 1 counts as deleted; 0 or any other value gives "AKTIF". This text also picks
 * the badge colours.
 */
private fun statusSupplier(s: SupplierModel): String = if (s.isDeleted == 1) "DELETED" else "AKTIF"

/**
 * For "saldo" both the formatted text and the raw number are passed, with null treated as 0.0. A
 * missing balance therefore shows as formatted zero, not as a dash. Any unknown key gives empty
 * text.
 */
private fun nilaiSupplier(s: SupplierModel, key: String): DataGridNilai = when (key) {
    "kode"     -> DataGridNilai(s.kode)
    "nama"     -> DataGridNilai(s.nama.orEmpty())
    "telepon"  -> DataGridNilai(s.telepon.orEmpty())
    "cp"       -> DataGridNilai(s.cp.orEmpty())
    "saldo"    -> DataGridNilai(formatNumber(s.saldo ?: 0.0), s.saldo ?: 0.0)
    "email"    -> DataGridNilai(s.email.orEmpty())
    "npwp"     -> DataGridNilai(s.npwp.orEmpty())
    "alamat"   -> DataGridNilai(s.alamat.orEmpty())
    "status"   -> DataGridNilai(statusSupplier(s))
    else       -> DataGridNilai("")
}

@Composable
private fun SelSupplier(s: SupplierModel, kolom: DataGridColumn) {
    // The value is computed once and then styled by key. A key with no branch falls to the
    // numeric-style else branch, and its empty text is shown as "—".
    val nilai = nilaiSupplier(s, kolom.key)
    when (kolom.key) {
        "kode" -> Text(
            nilai.teks, fontSize = DesktopMetrics.fsGrid,
            color = if (s.isDeleted == 1) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.SemiBold,
        )
        "nama" -> Text(
            nilai.teks, fontSize = DesktopMetrics.fsGrid, maxLines = 1,
            fontWeight = FontWeight.Medium,
            color = if (s.isDeleted == 1) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
        )
        "saldo" -> DesktopSelAngka(nilai.teks.ifBlank { "—" }, tebal = true, warna = MaterialTheme.colorScheme.onSurface)
        "status" -> {
            // The same rona supplies both the badge's ink colour and its fill, so status text and
            // colour stay consistent.
            val rona = statusRona(nilai.teks)
            BadgeBox(
                text = nilai.teks,
                color = rona.ink,
                rona = rona,
                tooltip = if (s.isDeleted == 1) "Supplier ini sudah dihapus (bisa dipulihkan)" else "Supplier aktif",
            )
        }
        "telepon", "cp", "email", "npwp", "alamat" -> Text(
            nilai.teks.ifBlank { "—" }, fontSize = DesktopMetrics.fsGrid, maxLines = 1,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        else -> DesktopSelAngka(nilai.teks.ifBlank { "—" }, tebal = false, warna = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
