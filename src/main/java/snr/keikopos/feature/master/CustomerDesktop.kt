/*
 * Shows customers in a desktop data grid and keeps the user's column layout in AppSettingService
 * under one fixed key. One remembered DataGridState holds the column list, a row key and the value
 * function. It loads the saved layout once, and each re-encoded layout is written back.
 * nilaiCustomer gives each cell its text and, for numeric columns, a number; both the grid state
 * and SelCustomer read cells through it. A new column therefore needs entries in kolomCustomer and
 * nilaiCustomer, and in SelCustomer if it needs its own styling.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Star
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
import snr.keikopos.models.CustomerModel
import snr.keikopos.theme.statusRona

/**
 * Grid Data Pelanggan (desktop) via komponen reusable [DesktopDataGrid]; tata letak kolom
 * disimpan lewat [AppSettingService].
 */
@Composable
fun CustomerDesktopGrid(
  daftar: List<CustomerModel>,
  onSelect: (CustomerModel) -> Unit,
  onEditPoint: (CustomerModel) -> Unit,
  modifier: Modifier = Modifier
) {
  // remember keeps one service instance across recompositions, so reads and writes go through the
  // same object.
  val pengaturan = remember { AppSettingService() }
  val kunciTataLetak = "desktop_grid_layout_customer"
  // The state and the layout restore run only when the composition first creates this state, so a
  // saved layout that changes later is not read again here.
  val state = remember {
    // A row's key is its id, or its kode when the id is blank; an id "" with kode "C001" gives the
    // key "C001".
    DataGridState<CustomerModel>(kolomCustomer(), { it.id.ifBlank { it.kode } }, { it, k -> nilaiCustomer(it, k) }).apply {
      // Muat tata letak kolom tersimpan.
      applyTataLetak(pengaturan.getItem(kunciTataLetak))
    }
  }
  // Simpan setiap perubahan tata letak kolom.
  val susunan = state.encodeTataLetak()
  // The effect restarts whenever the encoded layout string changes, including on first
  // composition, when it writes back the layout just loaded. runCatching drops storage errors so
  // the grid still renders.
  LaunchedEffect(susunan) { runCatching { pengaturan.setItem(kunciTataLetak, susunan) } }

  // The keys in kolomTotal must match column keys in kolomCustomer; pointKonversi is numeric but
  // is not in this list.
  DesktopDataGrid(
    state = state, rows = daftar, modifier = modifier,
    zebra = true, kolomTotal = listOf("saldo", "point"),
    emptyTitle = "Belum ada customer", emptyMessage = "Tambahkan customer baru, atau ubah kata kunci pencarian di atas.",
    onSelect = onSelect,
    aksi = { item ->
      Row(verticalAlignment = Alignment.CenterVertically) {
        // The edit button calls the same onSelect that is passed to the grid for row selection.
        CustomIconButton(
          Icons.Default.Edit,
          { onSelect(item) },
          contentDescription = "Ubah customer",
          tint = MaterialTheme.colorScheme.secondary,
          size = DesktopMetrics.ctlHSm,
          tooltip = "Buka form ubah customer ini"
        )
        CustomIconButton(
          Icons.Default.Star,
          { onEditPoint(item) },
          contentDescription = "Edit Point",
          tint = MaterialTheme.colorScheme.tertiary,
          size = DesktopMetrics.ctlHSm,
          tooltip = "Edit point pelanggan ini"
        )
      }
    },
    sel = { item, kolom -> SelCustomer(item, kolom) }
  )
}

/**
 * The list order is the default column order and the third argument is the column's relative
 * width. Columns marked visible = false start hidden, and tipeHarga and status cannot be sorted.
 */
private fun kolomCustomer(): List<DataGridColumn> {
  return listOf(
    DataGridColumn("kode", "Kode", 1.0f, tipe = DataGridTipe.TEKS),
    DataGridColumn("nama", "Nama", 2.2f),
    DataGridColumn("tipeHarga", "Tipe Harga", 1f, align = DataGridAlign.TENGAH, sortable = false),
    DataGridColumn("telepon", "Telepon", 1.1f),
    DataGridColumn("saldo", "Saldo", 1.1f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("point", "Point", 0.9f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("registered", "Tgl Register", 1.1f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("pointExpired", "Expired", 1.0f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("pointKonversi", "Konversi", 0.9f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("npwp", "NPWP", 1.3f, visible = false),
    DataGridColumn("region", "Region", 1.1f, visible = false),
    DataGridColumn("pointJoined", "Tgl Ikut Point", 1.1f, tipe = DataGridTipe.TANGGAL, visible = false),
    DataGridColumn("alamat", "Alamat", 1.6f, visible = false),
    DataGridColumn("email", "Email", 1.2f, visible = false),
    DataGridColumn("status", "Status", 0.8f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, sortable = false)
  )
}

/**
 * Only an isDeleted value of exactly 1 counts as deleted; every other value gives AKTIF.
 */
private fun statusCustomer(c: CustomerModel) = if (c.isDeleted == 1) "DELETED" else "AKTIF"

/**
 * Numeric columns pass a second number besides the text. A null saldo or point shows formatted 0.0
 * and carries 0.0, while a null pointKonversi shows blank text but still carries 0.0. registered
 * keeps only its first ten characters, and an unknown key yields empty text.
 */
private fun nilaiCustomer(c: CustomerModel, key: String): DataGridNilai = when (key) {
  "kode" -> DataGridNilai(c.kode)
  "nama" -> DataGridNilai(c.nama)
  "tipeHarga" -> DataGridNilai(c.tipeHarga ?: "")
  "telepon" -> DataGridNilai(c.telepon ?: "")
  "saldo" -> DataGridNilai(formatNumber(c.saldo ?: 0.0), c.saldo ?: 0.0)
  "point" -> DataGridNilai(formatNumber(c.point ?: 0.0), c.point ?: 0.0)
  "registered" -> DataGridNilai(c.registered?.take(10) ?: "")
  "pointExpired" -> DataGridNilai(c.pointExpired ?: "")
  "pointKonversi" -> DataGridNilai(c.pointKonversi?.let { formatNumber(it) } ?: "", c.pointKonversi ?: 0.0)
  "npwp" -> DataGridNilai(c.npwp ?: "")
  "region" -> DataGridNilai(c.region ?: "")
  "pointJoined" -> DataGridNilai(c.pointJoined ?: "")
  "alamat" -> DataGridNilai(c.alamat ?: "")
  "email" -> DataGridNilai(c.email ?: "")
  "status" -> DataGridNilai(statusCustomer(c))
  else -> DataGridNilai("")
}

@Composable
private fun SelCustomer(item: CustomerModel, kolom: DataGridColumn) {
  // Cell text comes from nilaiCustomer, so what is shown matches the value the grid state uses for
  // the same key.
  val nilai = nilaiCustomer(item, kolom.key)
  // The else branch covers saldo, point, pointKonversi and any key not listed, drawing them as
  // numbers with saldo in bold. Blank text in every branch except kode, nama and status becomes
  // "—".
  when (kolom.key) {
    "status" -> {
      // statusRona derives colours from the status text, so the badge colour follows
      // statusCustomer's output.
      val rona = statusRona(nilai.teks)
      BadgeBox(nilai.teks, rona.ink, tooltip = if (item.isDeleted == 1) "Customer ini sudah dihapus (bisa dipulihkan)" else "Customer aktif", rona = rona)
    }
    "kode" -> Text(nilai.teks, color = if (item.isDeleted == 1) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, fontSize = DesktopMetrics.fsGrid)
    "nama" -> Text(nilai.teks, color = if (item.isDeleted == 1) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Medium, fontSize = DesktopMetrics.fsGrid, maxLines = 1)
    "tipeHarga" -> Text(nilai.teks.ifBlank { "—" }, color = MaterialTheme.colorScheme.secondary, fontSize = DesktopMetrics.fsGrid, maxLines = 1)
    "registered", "telepon", "alamat", "region", "pointExpired", "pointJoined", "npwp", "email" ->
      Text(nilai.teks.ifBlank { "—" }, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = DesktopMetrics.fsGrid, maxLines = 1)
    else -> DesktopSelAngka(
      teks = nilai.teks.ifBlank { "—" },
      tebal = kolom.key == "saldo",
      warna = if (kolom.key == "saldo") MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant
    )
  }
}
