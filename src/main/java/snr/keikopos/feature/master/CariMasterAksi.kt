package snr.keikopos.feature.master

// Aksi mencari nilai master di daftar lewat kode.

/** Kode kosong/spasi dianggap belum diisi — tidak ada yang perlu dicek. */
fun kodeMasterBisaDicek(kode: String): Boolean = kode.isNotBlank()

fun putuskanCariMaster(
    kode: String,
    idTerkunci: String?,
    hasil: List<DicariMaster>,
): HasilCariMaster = when {
    !kodeMasterBisaDicek(kode) -> HasilCariMaster.TidakAda
    // Tidak ada yang cocok di seluruh daftar.
    hasil.isEmpty() -> HasilCariMaster.TidakAda
    // Only the first match is compared with the locked id; if a different entry comes first, the
    // result is Sisipkan even when the locked id appears later in the list.
    idTerkunci != null && hasil.first().id == idTerkunci -> HasilCariMaster.SudahSesuai
    else -> HasilCariMaster.Sisipkan
}

/** Pemilih satu baris: kecocokan `kode` di daftar yang diberikan, lalu cadangan
 * `idTerkunci` kalau kode tidak cocok. Target lintas-daftar biarkan `masterUntukKode` yang memanggil. */
fun <T> pilihMasterUntukKode(
    daftar: List<T>,
    kode: String,
    idTerkunci: String?,
    baca: (T) -> DicariMaster,
): T? {
    // The code is trimmed and compared without regard to case, so " abc" matches "ABC"; the first
    // match in list order wins.
    val cocok = daftar.firstOrNull { baca(it).kode.equals(kode.trim(), ignoreCase = true) }
    if (cocok != null) return cocok
    // The locked id is used only when no code matches.
    if (idTerkunci != null) return daftar.firstOrNull { baca(it).id == idTerkunci }
    return null
}

/** Target lintas-daftar: setiap daftar sumber dipilih prioritas `kode` dulu baru kunci, lalu
 * hasil pilihan pertama seluruh daftar yang menang — urutan `sumber` menentukan prioritas daftar. */
fun <T> masterUntukKode(
    sumber: List<List<T>>,
    kode: String,
    idTerkunci: String?,
    baca: (T) -> DicariMaster,
): T? {
    // A blank code returns null even when idTerkunci is set, so the key fallback is never reached.
    if (!kodeMasterBisaDicek(kode)) return null
    for (daftar in sumber) {
        val hasil = pilihMasterUntukKode(daftar, kode, idTerkunci, baca)
        if (hasil != null) return hasil
    }
    return null
}

/**
 * Kode berikutnya untuk [prefix]: nomor terbesar di belakang prefix itu ditambah satu, 4 digit.
 * Dipakai customer (C…) dan supplier (S…). Mis. prefix "S" dengan S0001, S0007 → S0008; tanpa
 * kode ber-prefix → prefix + 0001.
 */
fun kodeMasterBerikutnya(kodeAda: List<String>, prefix: String): String {
    val terbesar = kodeAda
        .filter { it.startsWith(prefix, ignoreCase = true) }
        .mapNotNull { it.substring(prefix.length).toIntOrNull() }
        .maxOrNull() ?: 0
    return prefix + (terbesar + 1).toString().padStart(4, '0')
}
