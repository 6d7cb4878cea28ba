package snr.keikopos.data

/** Aturan tampilan yang bergantung pada pengaturan multi lokasi. */
object MultiLokasiSetting {
    /** Input Lokasi hanya tampil bila toko memakai lebih dari satu lokasi. */
    fun inputTampil(multiLokasi: Boolean): Boolean = multiLokasi
}
