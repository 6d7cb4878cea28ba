package snr.keikopos.db.dao

import java.sql.ResultSet
import snr.keikopos.db.KeikoDatabase

/**
 * Menyiapkan upsert yang dikunci oleh kolom [kunci] (mis. `barcode`) pada [tabel].
 * - Tidak ada baris lain (id berbeda) yang memegang kunci: menjawab [masuk] apa adanya.
 * - Ada pemegang yang masih hidup: menjawab null (ditolak, belum ada yang ditulis).
 * - Pemegangnya hanya tombstone (isDeleted = 1, bila [denganTombstone]): menjawab
 *   [gabung] (masuk, pemegang), yaitu baris yang ditulis di atas id pemegang.
 * Tanpa [denganTombstone] setiap pemegang dianggap hidup.
 */
@Suppress("UNCHECKED_CAST")
fun <T> KeikoDatabase.siapkanUpsertBerkunci(
    tabel: String,
    kunci: List<Pair<String, Any?>>,
    masuk: T,
    idOf: (T) -> String,
    gabung: (masuk: T, pemenang: T) -> T,
    denganTombstone: Boolean
): T? {
    // Any table other than BarangVarian throws an IllegalStateException here, before any query
    // runs.
    val baca = pembacaBaris(tabel)
    // Example: [barcode to "X", kode to "B1"] gives "barcode = ? AND kode = ?", and the values
    // bind in the same order.
    val syarat = kunci.joinToString(" AND ") { "${it.first} = ?" }
    // isDeleted is read only when denganTombstone is set, so a table without that column works
    // when it is off.
    val pemegang = kueri("SELECT * FROM $tabel WHERE $syarat", *kunci.map { it.second }.toTypedArray()) { rs ->
        (baca(rs) as T) to (denganTombstone && rs.getInt("isDeleted") == 1)
    }.filter { idOf(it.first) != idOf(masuk) }
    // Rows with the incoming id were dropped above, so re-saving a row with its own key passes.
    if (pemegang.isEmpty()) return masuk
    // A single living holder is enough to reject, even if tombstones are also present.
    if (pemegang.any { (_, tombstone) -> !tombstone }) return null
    // When several tombstones hold the key, the first returned row wins; the query has no ORDER
    // BY.
    return gabung(masuk, pemegang.first().first)
}

private fun KeikoDatabase.pembacaBaris(tabel: String): (ResultSet) -> Any = when (tabel) {
    "BarangVarian" -> barangVarianDao()::baca
    else -> error("Tabel $tabel tidak dikenal")
}
