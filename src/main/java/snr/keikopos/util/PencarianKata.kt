package snr.keikopos.util

/**
 * Any run of whitespace is one separator, so double spaces produce no empty words.
 */
private val pemisahKata = Regex("\\s+")

/**
 * Trimming first avoids an empty word at either end; blank input gives an empty list.
 */
private fun kataDari(teks: String): List<String> = teks.trim().split(pemisahKata).filter { it.isNotEmpty() }

/**
 * Benar bila setiap kata [kata] (dipisah spasi) ada di salah satu [bidang], urutan bebas,
 * huruf besar/kecil diabaikan; bidang null dilewati. Kata kosong cocok dengan apa saja.
 */
fun cocokKata(bidang: Array<out String?>, kata: String): Boolean =
    kataDari(kata).all { k -> bidang.any { it?.contains(k, ignoreCase = true) == true } }

/** Pola LIKE untuk kata pencarian: "budi jaya" → "%budi%jaya%"; kosong → "%". */
fun polaLikeKata(kata: String): String =
    kataDari(kata).ifEmpty { return "%" }.joinToString("%", prefix = "%", postfix = "%")
