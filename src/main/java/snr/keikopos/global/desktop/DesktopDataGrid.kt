/*
 * A generic desktop table. DataGridState keeps column order, weights and visibility, the sort key
 * and direction, and the selected row id in Compose state. DesktopDataGrid reads that state on
 * every composition. Clicking a column header calls urutkan, dragging a header edge calls
 * ubahLebar after converting pixels to weight, and the column menu calls ubahTampil and geser. Row
 * identity and cell values come only from the idOf and valueOf functions passed to the state. The
 * column layout can be saved as a string with encodeTataLetak and restored with applyTataLetak.
 */
package snr.keikopos.global.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.awt.Cursor
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatNumber

enum class DataGridAlign { AWAL, TENGAH, AKHIR }

enum class DataGridTipe { TEKS, ANGKA, TANGGAL, BADGE }

/** Nilai sel: teks tampil, dan angkanya bila ada (untuk urut dan total). */
data class DataGridNilai(val teks: String, val angka: Double? = null)

/**
 * key identifies the column in every state map and in the saved layout. weight is the starting
 * relative width, and visible is the starting visibility.
 */
data class DataGridColumn(
    val key: String,
    val judul: String,
    val weight: Float = 1f,
    val align: DataGridAlign = DataGridAlign.AWAL,
    val tipe: DataGridTipe = DataGridTipe.TEKS,
    val sortable: Boolean = true,
    val visible: Boolean = true,
)

/**
 * Tata letak grid (urutan, lebar, tampil tiap kolom) dan urutan baris. Tata letak ditulis sebagai
 * teks `key:lebar:tampil;...` oleh [encodeTataLetak] dan dibaca lagi oleh [applyTataLetak].
 */
class DataGridState<T>(
    private val columns: List<DataGridColumn>,
    internal val idOf: (T) -> String,
    internal val valueOf: (T, String) -> DataGridNilai,
) {
    /**
     * The order is replaced with a new list on each change rather than edited in place, so the
     * state change is observed and recomposes the grid.
     */
    internal var urutan by mutableStateOf(columns.map { it.key })
    /**
     * Each column key is mapped to its starting weight. The map is observable state, so changing a
     * weight redraws every row.
     */
    private val lebar = mutableStateMapOf(*columns.map { it.key to it.weight }.toTypedArray())
    private val tampil = mutableStateMapOf(*columns.map { it.key to it.visible }.toTypedArray())
    /**
     * Null means unsorted, and rows appear in the order the caller passes them.
     */
    internal var kunciUrut by mutableStateOf<String?>(null)
    internal var urutNaik by mutableStateOf(true)
    /**
     * The selection holds the id from idOf rather than a row index, so the highlight stays on the
     * same item after re-sorting.
     */
    internal var terpilih by mutableStateOf<String?>(null)

    /**
     * first() throws for an unknown key; the callers here pass only keys taken from urutan.
     */
    internal fun kolom(key: String) = columns.first { it.key == key }
    internal fun lebarOf(key: String) = lebar.getValue(key)
    internal fun tampilOf(key: String) = tampil.getValue(key)
    /**
     * Lists the visible columns in their current display order.
     */
    internal val kolomTampil: List<DataGridColumn> get() = urutan.filter { tampilOf(it) }.map { kolom(it) }

    /**
     * Each column is written as key, weight and 1 or 0 for visible. For example, a with weight 1.0
     * visible and b with weight 2.5 hidden gives "a:1.0:1;b:2.5:0".
     */
    fun encodeTataLetak(): String = urutan.joinToString(";") { "$it:${lebarOf(it)}:${if (tampilOf(it)) 1 else 0}" }

    /** Teks null, rusak, atau tanpa kolom yang dikenal membiarkan tata letak bawaan. */
    fun applyTataLetak(teks: String?) {
        // Every `return` inside the map below leaves applyTataLetak entirely, so one malformed
        // segment rejects the whole text and leaves the layout as it was.
        if (teks.isNullOrBlank()) return
        val baca = teks.split(";").map { bagian ->
            val p = bagian.split(":")
            // Each segment must split into exactly three fields.
            if (p.size != 3) return
            // A weight that does not parse, or is zero or negative, rejects the text.
            val w = p[1].toFloatOrNull()?.takeIf { it > 0f } ?: return
            // Only "1" and "0" are accepted as visibility values.
            val v = when (p[2]) { "1" -> true; "0" -> false; else -> return }
            Triple(p[0], w, v)
        }.filter { b -> columns.any { it.key == b.first } }.distinctBy { it.first }
        if (baca.isEmpty()) return
        // Kolom yang belum ada di teks tersimpan (kolom baru) tetap ikut, di belakang.
        urutan = baca.map { it.first } + urutan.filter { k -> baca.none { it.first == k } }
        // Only the columns that were read get new weights and visibility.
        baca.forEach { (k, w, v) -> lebar[k] = w; tampil[k] = v }
    }

    internal fun urutkan(key: String) {
        // Clicking the current sort column flips the direction, and a new column starts ascending.
        // No click returns the grid to unsorted.
        if (kunciUrut == key) urutNaik = !urutNaik else { kunciUrut = key; urutNaik = true }
    }

    /**
     * The visibility of the given column is flipped.
     */
    internal fun ubahTampil(key: String) { tampil[key] = !tampilOf(key) }

    /**
     * Width is clamped to at least 0.3 weight; for example, 1.0 dragged by -0.9 becomes 0.3 rather
     * than 0.1.
     */
    internal fun ubahLebar(key: String, tambah: Float) { lebar[key] = (lebarOf(key) + tambah).coerceAtLeast(0.3f) }

    /**
     * arah -1 moves a column left and 1 moves it right, by swapping it with its neighbour in
     * urutan.
     */
    internal fun geser(key: String, arah: Int) {
        val i = urutan.indexOf(key)
        val j = i + arah
        // A move past either end does nothing.
        if (j !in urutan.indices) return
        // Hidden columns take part in the swap, so moving next to a hidden column can leave the
        // visible order unchanged.
        urutan = urutan.toMutableList().apply { set(i, urutan[j]); set(j, key) }
    }

    /** Angka dibandingkan bila keduanya punya angka, selain itu teks tanpa beda huruf besar. */
    internal fun susun(rows: List<T>): List<T> {
        // Without a sort key, the caller's list is returned as given.
        val k = kunciUrut ?: return rows
        val cmp = Comparator<T> { a, b ->
            val x = valueOf(a, k)
            val y = valueOf(b, k)
            // When only one value has a number, both are compared as text.
            if (x.angka != null && y.angka != null) x.angka.compareTo(y.angka) else x.teks.compareTo(y.teks, ignoreCase = true)
        }
        // sortedWith is stable, so rows with equal values keep their input order. The descending
        // order reverses the same comparator.
        return rows.sortedWith(if (urutNaik) cmp else cmp.reversed())
    }
}

/**
 * Header, data and total rows all end with this same fixed width, which keeps the weighted columns
 * aligned.
 */
private val LEBAR_AKSI = 80.dp

/**
 * Maps each alignment to the horizontal arrangement of a cell's row.
 */
private fun susunan(a: DataGridAlign) = when (a) {
    DataGridAlign.AWAL -> Arrangement.Start
    DataGridAlign.TENGAH -> Arrangement.Center
    DataGridAlign.AKHIR -> Arrangement.End
}

/**
 * Grid desktop: satu baris per item, satu sel per kolom tampil (digambar [sel]), kolom [aksi] per
 * baris, urut lewat klik judul kolom, baris total untuk [kolomTotal], dan pesan kosong.
 */
@Composable
fun <T> DesktopDataGrid(
    state: DataGridState<T>,
    rows: List<T>,
    modifier: Modifier = Modifier,
    zebra: Boolean = true,
    kolomTotal: List<String> = emptyList(),
    emptyTitle: String,
    emptyMessage: String,
    onSelect: (T) -> Unit,
    aksi: @Composable (T) -> Unit,
    sel: @Composable (T, DataGridColumn) -> Unit,
) {
    val warna = MaterialTheme.colorScheme
    val kolom = state.kolomTampil
    // Sorting runs again only when the rows, the sort key or the direction change.
    val baris = remember(rows, state.kunciUrut, state.urutNaik) { state.susun(rows) }
    // Holds the pixel width of the weighted area, excluding the action column. Every row reports
    // it through onSizeChanged, and the header drag handler reads it.
    var lebarPx by remember { mutableStateOf(0) }
    // This is the sum of the visible columns' weights, used to turn drag pixels into weight.
    val totalBobot = kolom.sumOf { state.lebarOf(it.key).toDouble() }.toFloat()

    // Satu baris grid: sel-sel berbobot lalu kolom aksi selebar tetap.
    @Composable
    fun Baris(mod: Modifier, isiSel: @Composable (DataGridColumn) -> Unit, isiAksi: @Composable () -> Unit) {
        // One row layout is shared by the header, data and total rows, so cells get identical
        // weights and line up.
        Row(mod.fillMaxWidth().heightIn(min = 36.dp), verticalAlignment = Alignment.CenterVertically) {
            // The cell area takes everything left over after the action column.
            Row(Modifier.weight(1f).onSizeChanged { lebarPx = it.width }, verticalAlignment = Alignment.CenterVertically) {
                kolom.forEach { k ->
                    key(k.key) {
                        // Each cell's weight is its column's current weight, with 8.dp padding on
                        // each side.
                        Row(
                            Modifier.weight(state.lebarOf(k.key)).padding(horizontal = 8.dp),
                            horizontalArrangement = susunan(k.align), verticalAlignment = Alignment.CenterVertically,
                        ) { isiSel(k) }
                    }
                }
            }
            // The action slot is a fixed 80.dp box with its content centred.
            Box(Modifier.width(LEBAR_AKSI), contentAlignment = Alignment.Center) { isiAksi() }
        }
    }

    // A single outline surrounds the whole grid, including the header and the total row.
    Column(modifier.border(1.dp, warna.outlineVariant)) {
        Baris(
            Modifier.background(warna.surfaceVariant),
            isiSel = { k ->
                Box(Modifier.fillMaxWidth().height(36.dp)) {
                    Row(
                        Modifier.fillMaxSize().then(if (k.sortable) Modifier.clickable { state.urutkan(k.key) } else Modifier),
                        horizontalArrangement = susunan(k.align), verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(k.judul, fontSize = DesktopMetrics.fsLabel, fontWeight = FontWeight.SemiBold, maxLines = 1)
                        // The arrow is shown only on the current sort column: ▲ for ascending, ▼
                        // for descending.
                        if (state.kunciUrut == k.key) Text(if (state.urutNaik) " ▲" else " ▼", fontSize = DesktopMetrics.fsLabel)
                    }
                    // Tepi kanan judul: seret untuk mengubah lebar kolom.
                    val seret = rememberDraggableState { dx -> if (lebarPx > 0) state.ubahLebar(k.key, dx * totalBobot / lebarPx) }
                    // A 6.dp strip on the right edge of the header shows a resize cursor and takes
                    // horizontal drags. It overlaps the clickable header area beneath it.
                    Box(
                        Modifier.align(Alignment.CenterEnd).width(6.dp).fillMaxHeight()
                            .pointerHoverIcon(PointerIcon(Cursor(Cursor.E_RESIZE_CURSOR)))
                            .draggable(seret, Orientation.Horizontal),
                    )
                }
            },
            isiAksi = { MenuKolom(state) },
        )
        // With no rows, the header stays, the message replaces the list, and the early return also
        // skips the total row.
        if (baris.isEmpty()) {
            Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(emptyTitle, style = MaterialTheme.typography.titleSmall)
                Text(emptyMessage, style = MaterialTheme.typography.bodySmall, color = warna.onSurfaceVariant, textAlign = TextAlign.Center)
            }
            return@Column
        }
        // Using weight with fill = false lets the list shrink to its content, so the total row
        // sits directly under the last row. A long list takes only the remaining height and
        // scrolls.
        LazyColumn(Modifier.weight(1f, fill = false)) {
            itemsIndexed(baris) { i, item ->
                val latar = when {
                    // The selection highlight takes priority over zebra striping. Striping marks
                    // odd indexes, which are the second, fourth and later rows.
                    state.terpilih == state.idOf(item) -> warna.primaryContainer.copy(alpha = 0.6f)
                    zebra && i % 2 == 1 -> warna.surfaceVariant.copy(alpha = 0.4f)
                    else -> Color.Transparent
                }
                Baris(
                    Modifier.background(latar).clickable { state.terpilih = state.idOf(item); onSelect(item) },
                    isiSel = { k -> sel(item, k) },
                    isiAksi = { aksi(item) },
                )
            }
        }
        // The total row appears only when some columns are named for totalling.
        if (kolomTotal.isNotEmpty()) {
            Baris(
                Modifier.background(warna.surfaceVariant),
                isiSel = { k ->
                    when {
                        // Totals add each row's number, counting a missing number as 0, and are
                        // formatted with formatNumber.
                        k.key in kolomTotal -> DesktopSelAngka(
                            formatNumber(baris.sumOf { state.valueOf(it, k.key).angka ?: 0.0 }), tebal = true, warna = warna.onSurface,
                        )
                        // The first visible column shows the label "Total" unless that column is
                        // itself totalled. All other cells stay empty.
                        k == kolom.first() -> Text("Total", fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.SemiBold)
                    }
                },
                isiAksi = {},
            )
        }
    }
}

/** Menu kolom: tampil/sembunyi dan geser kiri/kanan. */
@Composable
private fun <T> MenuKolom(state: DataGridState<T>) {
    // Each grid keeps its own menu open flag.
    var buka by remember { mutableStateOf(false) }
    IconButton({ buka = true }) { Icon(Icons.Default.ViewColumn, "Atur kolom") }
    DropdownMenu(buka, { buka = false }) {
        // The menu lists every column in urutan, hidden ones included, so a hidden column can be
        // shown again.
        state.urutan.forEach { k ->
            DropdownMenuItem(
                text = { Text(state.kolom(k).judul) },
                onClick = { state.ubahTampil(k) },
                leadingIcon = { Checkbox(state.tampilOf(k), null) },
                trailingIcon = {
                    Row {
                        // The arrow buttons move the column one place left or right in urutan.
                        IconButton({ state.geser(k, -1) }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Geser kiri") }
                        IconButton({ state.geser(k, 1) }) { Icon(Icons.AutoMirrored.Filled.ArrowForward, "Geser kanan") }
                    }
                },
            )
        }
    }
}

/** Sel angka atau teks padat; [rataKanan] mengisi lebar sel dan merapatkan teks ke kanan. */
@Composable
fun DesktopSelAngka(teks: String, tebal: Boolean = false, rataKanan: Boolean = false, warna: Color) {
    // With rataKanan, the text fills the cell and aligns right. Without it, the text keeps its own
    // width, and the cell row's arrangement from the column alignment positions it.
    Text(
        teks,
        modifier = if (rataKanan) Modifier.fillMaxWidth() else Modifier,
        textAlign = if (rataKanan) TextAlign.End else TextAlign.Unspecified,
        color = warna,
        fontSize = DesktopMetrics.fsGrid,
        fontWeight = if (tebal) FontWeight.SemiBold else FontWeight.Normal,
        maxLines = 1,
    )
}
