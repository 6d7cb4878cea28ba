/*
 * Turns purchase and sales head models into one common FakturPilihan shape and shows those
 * invoices in a bottom sheet with a search field, a highlighted row and keyboard control.
 * PilihFakturSheet keeps two pieces of remembered state: the search text and the index of the
 * highlighted row. It derives the filtered list hasil from daftar and the search text. The row
 * cards, the key handler and the scroll effect all read that same index. Both a row click and the
 * Enter key hand the chosen item to onPilih. Each row's dates are shortened for display by
 * tanggalFakturRingkas.
 */
package snr.keikopos.feature.shared

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.util.cocokKata

/**
 * Bottom sheet pemilih faktur belum lunas. Pencarian memakai pencocokan kata (cocokKata)
 * sehingga urutan kata bebas; pilihan bisa dipindah dengan panah ↑/↓ dan Enter memilih.
 */

/** Pemetaan bill → [FakturPilihan] untuk pemilihan faktur pembayaran hutang. */
fun BeliHeadModel.toFakturPilihan(): FakturPilihan = FakturPilihan(
    id = id,
    noTrx = noTrx ?: "",
    tanggal = tanggal,
    jatuhTempo = jTempo,
    pihak = namaSupplier ?: supplier,
    total = total ?: 0.0,
    sisa = sisaFaktur ?: 0.0,
)

/** Pemetaan faktur → [FakturPilihan] untuk pemilihan faktur penerimaan piutang. */
fun JualHeadModel.toFakturPilihan(): FakturPilihan = FakturPilihan(
    id = id,
    noTrx = noTrx,
    tanggal = tanggal,
    jatuhTempo = jTempo,
    pihak = namaCustomer ?: customer,
    total = total ?: 0.0,
    sisa = sisaFaktur ?: 0.0,
)

/**
 * [judul] judul sheet (mis. "Pilih Faktur Hutang"). [daftar] faktur yang akan ditampilkan,
 * [sedangMemuat] → tampilkan status "memuat", [pesanKosong] pesan daftar kosong custom.
 * [onPilih] dipanggil saat satu faktur dipilih (klik atau Enter), [onTutup] saat dibatalkan
 * (tombol × atau Esc/Back).
 */
@Composable
fun PilihFakturSheet(
    judul: String,
    daftar: List<FakturPilihan>,
    onPilih: (FakturPilihan) -> Unit,
    onTutup: () -> Unit,
    modifier: Modifier = Modifier,
    sedangMemuat: Boolean = false,
    pesanKosong: String? = null,
) {
    // The search text is held with remember rather than a saveable state, so it starts empty each
    // time the sheet enters composition.
    var cari by remember { mutableStateOf("") }
    // Links the search field to the startup effect, which moves focus to the field once the first
    // frame is done.
    val focusCari = remember { FocusRequester() }
    // The LazyColumn and the scroll effect below share this state, so the effect can scroll the
    // list the user sees.
    val listState = rememberLazyListState()
    // Indeks faktur yang "terpilih" (disorot) untuk navigasi panah + Enter.
    var pilihan by remember { mutableIntStateOf(0) }

    // Urutan kata bebas (cocokKata).
    val hasil = remember(daftar, cari) {
        // An empty or whitespace-only query returns daftar as it is. Otherwise each invoice is
        // tested on five fields. The remaining amount is formatted the same way the card shows it,
        // so a query is matched against that displayed form.
        if (cari.isBlank()) daftar
        else daftar.filter { f ->
            cocokKata(
                arrayOf(f.noTrx, f.pihak, f.tanggal, f.jatuhTempo, f.sisa.formatThousandSeparator()),
                cari,
            )
        }
    }

    // Fokus otomatis ke kolom pencarian saat sheet tampil.
    LaunchedEffect(Unit) {
        // Waits one frame so the search field's focusRequester modifier is attached before focus
        // is requested.
        withFrameNanos { }
        focusCari.requestFocus()
    }
    // Pastikan baris terpilih tetap terlihat saat navigasi panah mendorongnya keluar layar.
    LaunchedEffect(pilihan, hasil.size) {
        // The range check skips scrolling when the list is empty or the index points past its end.
        // Keying on hasil.size makes the effect run again when a new search changes the list.
        if (pilihan in 0 until hasil.size) listState.animateScrollToItem(pilihan)
    }

    // The caller's modifier is applied only to this outer column.
    Column(modifier = modifier.fillMaxWidth().padding(CommonUiDimens.spacingSm)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 lets the title block take the free width, which pushes the close button to
            // the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(judul, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // The count comes from daftar, not hasil, so it stays the full unfiltered total
                // while the user searches.
                Text(
                    if (sedangMemuat) "Memuat faktur…" else "${daftar.size} faktur belum lunas",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Calls the same onTutup as the Escape and Back keys.
            CustomIconButton(
                icon = Icons.Default.Cancel,
                contentDescription = "Tutup",
                onClick = onTutup,
                tooltip = "Tutup daftar faktur",
            )
        }
        Spacer(Modifier.height(CommonUiDimens.spacingSm))

        // Each edit resets the highlight to index 0, so it always starts on the first row of the
        // newly filtered list.
        CustomInput(
            value = cari,
            onValueChange = { cari = it; pilihan = 0 },
            label = "Cari Faktur",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusCari)
                // Navigasi keyboard: panah ↑/↓ memindah pilihan, Enter memilih,
                // Esc/Back menutup. Hanya event KeyDown yang diproses agar tidak dobel.
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Returning true consumes the key before the text field sees it. Returning
                    // false lets the field handle the key as usual.
                    when (event.key) {
                        // Down stops at the last row. For example, with 3 results and the
                        // highlight on index 2, it stays on 2. With no results the key is not
                        // consumed.
                        Key.DirectionDown -> if (hasil.isNotEmpty()) {
                            pilihan = minOf(pilihan + 1, hasil.lastIndex)
                            true
                        } else false
                        // Up stops at index 0 and is not consumed when the list is empty.
                        Key.DirectionUp -> if (hasil.isNotEmpty()) {
                            pilihan = maxOf(pilihan - 1, 0)
                            true
                        } else false
                        // Enter and the numeric-pad Enter both pick the highlighted invoice.
                        Key.Enter, Key.NumPadEnter -> {
                            // getOrNull guards an index that is out of range. For example, if the
                            // highlight is on 4 and daftar shrinks to 2 items, nothing is picked
                            // and the next line returns false.
                            hasil.getOrNull(pilihan)?.let { onPilih(it) }
                            hasil.getOrNull(pilihan) != null
                        }
                        // Escape and Back both close the sheet and are always consumed.
                        Key.Escape, Key.Back -> {
                            onTutup()
                            true
                        }
                        else -> false
                    }
                },
            placeholder = "No. faktur, nama, atau tanggal...",
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            contentDescription = "Cari faktur: ketik nomor faktur, nama, atau tanggal (urutan bebas)",
        )
        Spacer(Modifier.height(CommonUiDimens.spacingXs))

        // An empty filtered list shows a centred message instead of the list.
        if (hasil.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxWidth().padding(CommonUiDimens.spacingLg),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The spinner appears only while loading, above the message text.
                    if (sedangMemuat) {
                        CircularProgressIndicator(modifier = Modifier.padding(bottom = CommonUiDimens.spacingSm))
                    }
                    Text(
                        text = when {
                            // The branches are checked in order. Loading comes first, then a
                            // caller message in pesanKosong, then the wording for an empty source
                            // list. The last branch is a search with no match. A non-null
                            // pesanKosong is therefore also shown when daftar has items but none
                            // match the query.
                            sedangMemuat -> "Memuat faktur…"
                            pesanKosong != null -> pesanKosong
                            daftar.isEmpty() -> "Tidak ada faktur yang belum lunas."
                            else -> "Tidak ada faktur yang cocok dengan pencarian."
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        } else {
            // Built only when hasil has items, and driven by the shared listState.
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(bottom = CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            ) {
                // index is the position in hasil, which is the same index space the keyboard
                // highlight uses.
                itemsIndexed(hasil) { index, faktur ->
                    val highlighted = index == pilihan
                    // Fades the card colour between the two container colours whenever the
                    // highlight moves onto or off this row.
                    val container by animateColorAsState(
                        targetValue = if (highlighted) MaterialTheme.colorScheme.secondaryContainer
                        else MaterialTheme.colorScheme.surfaceContainer,
                        label = "color",
                    )
                    // A click picks this row directly without changing the highlight. With no
                    // indication there is no ripple, so the animated colour is the only selection
                    // cue.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusable(false)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) { onPilih(faktur) }
                            .semantics { contentDescription = "Pilih faktur ${faktur.noTrx}" },
                        colors = CardDefaults.cardColors(containerColor = container),
                    ) {
                        Column(modifier = Modifier.padding(CommonUiDimens.spacingSm)) {
                            Row(
                                horizontalArrangement = Arrangement.SpaceBetween,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                // The invoice number and the remaining amount sit at opposite ends
                                // of the first line.
                                Text(faktur.noTrx, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                                Text(
                                    "Sisa: ${faktur.sisa.formatThousandSeparator()}",
                                    fontWeight = FontWeight.Bold,
                                    color = MaterialTheme.colorScheme.tertiary,
                                )
                            }
                            // Both dates are shortened by tanggalFakturRingkas, which gives "-"
                            // for a missing date. The party name is appended only when it is not
                            // null or blank.
                            Text(
                                "Tgl ${tanggalFakturRingkas(faktur.tanggal)}  •  JT ${tanggalFakturRingkas(faktur.jatuhTempo)}" +
                                    if (!faktur.pihak.isNullOrBlank()) "  •  ${faktur.pihak}" else "",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // The total uses the same thousand-separator format as the remaining
                            // amount.
                            Text(
                                "Total: ${faktur.total.formatThousandSeparator()}",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Tanggal faktur ringkas (10 karakter pertama) untuk ditampilkan. */
fun tanggalFakturRingkas(tanggal: String?): String =
    if (tanggal.isNullOrBlank()) "-" else tanggal.trim().take(10)
