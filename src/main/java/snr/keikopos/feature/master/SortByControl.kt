package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton

// ---------------------------------------------------------------------------
// Komponen "urutkan daftar":
//  - SortByControl: dropdown pilih kolom + tombol toggle arah (naik/turun).
//  - BarisCariUrut: susunan cari + dropdown urut, sebaris atau bertumpuk.
// ---------------------------------------------------------------------------

/**
 * Pilih KOLOM untuk mengurutkan + tombol toggle arah (▲ naik / ▼ turun).
 *  - [opsi]: pasangan key kolom -> "Label tampil".
 *  - [label]: label field dropdown; null bila tanpa label.
 */
@Composable
fun SortByControl(
    opsi: List<Pair<String, String>>,
    keyTerpilih: String,                 // key kolom yang diurutkan saat ini
    onKeyChange: (String) -> Unit,
    naik: Boolean,                       // true = naik (A→Z / kecil→besar)
    onNaikChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = "Urutkan",
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // opsi must hold at least one pair, or opsi.first() throws. An unknown keyTerpilih shows
        // the first label without calling onKeyChange, so the shown label and keyTerpilih can
        // disagree.
        val labelTerpilih = opsi.firstOrNull { it.first == keyTerpilih }?.second ?: opsi.first().second
        val labelUntukTampil = opsi.map { it.second }
        // Labels and keys come from the same list in the same order, so index i of each belongs to
        // the same pair.
        val segalaKey = opsi.map { it.first }
        // weight(1f) lets the dropdown take whatever width the icon button leaves in the Row.
        CustomExposedDropdown(
            value = labelTerpilih,
            onValueChange = onKeyChange,
            options = labelUntukTampil,
            label = label,
            modifier = Modifier.weight(1f),
            fontSize = 14,
            keys = segalaKey, // pakai peta statis label<->key
            contentDescriptionField = "Pilih kolom untuk mengurutkan daftar",
        )
        // The icon shows the current direction, not the one a click switches to.
        val ikon = if (naik) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward
        // lambda toggle diingat selama naik & onNaikChange tidak berubah
        val toggle = remember(naik, onNaikChange) { { onNaikChange(!naik) } }
        CustomIconButton(
            icon = ikon,
            onClick = toggle,
            contentDescription = if (naik) "Urut naik" else "Urut turun",
            tint = MaterialTheme.colorScheme.primary,
            tooltip = if (naik) "Urut naik (A→Z / kecil ke besar)" else "Urut turun (Z→A / besar ke kecil)",
        )
    }
}

/**
 * Baris konfigurasi tabel: fitur Cari (slot [cari]) dan [SortByControl].
 * [satBaris] true -> sebaris (cari kiri, urut kanan);
 * false -> cari di atas, urut di bawah.
 */
@Composable
fun BarisCariUrut(
    satBaris: Boolean,
    opsi: List<Pair<String, String>>,
    keyTerpilih: String,
    onKeyChange: (String) -> Unit,
    naik: Boolean,
    onNaikChange: (Boolean) -> Unit,
    cari: @Composable (Modifier) -> Unit,
) {

    if (satBaris) {
        // Lega -> fitur cari utama (dominan, isi sisa lebar) + urut di kanan.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The search slot fills the width left after the fixed 220dp sort control and the 8dp
            // gap.
            cari(Modifier.weight(1f))
            SortByControl(
                opsi = opsi,
                keyTerpilih = keyTerpilih,
                onKeyChange = onKeyChange,
                naik = naik,
                onNaikChange = onNaikChange,
                modifier = Modifier.width(220.dp),
            )
        }
    } else {
        // Sempit -> fitur cari di atas, urut meluas di bawah.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            cari(Modifier.fillMaxWidth())
            // Column here has no spacedBy, so this Spacer gives the same 8dp gap the single-row
            // layout gets from its arrangement.
            Spacer(Modifier.height(8.dp))
            // In the stacked layout the sort control spans the full width instead of a fixed
            // 220dp.
            SortByControl(
                opsi = opsi,
                keyTerpilih = keyTerpilih,
                onKeyChange = onKeyChange,
                naik = naik,
                onNaikChange = onNaikChange,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
