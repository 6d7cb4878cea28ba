package snr.keikopos.hardware

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.Image

/** Mengurai isi file gambar (PNG, JPEG, ...) menjadi ImageBitmap lewat Skia; gagal → exception. */
fun decodeToImageBitmap(bytes: ByteArray): ImageBitmap = Image.makeFromEncoded(bytes).toComposeImageBitmap()
