/*
 * Shows a sheet where the user drags a fixed square frame over a picture loaded from a file, then
 * writes that part of the picture to a new file. The composable decodes the file once per path and
 * measures the square preview box. A LaunchedEffect then centres the frame at 85% of the box, and
 * drags move it without leaving the box. Pressing Crop maps the frame from preview pixels back to
 * source pixels, using the same uniform fit scale the preview uses. It then picks an output path
 * beside the source and passes the rectangle to cropImageToFile, which rereads the file through
 * ImageIO, copies the region into an RGB image, writes it and hands the path to onCrop.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Crop
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

import kotlin.math.roundToInt

import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.hardware.decodeToImageBitmap

/**
 * The sheet is shown while show is true. Its dismissal and both Batal buttons call onDismiss and
 * write nothing. Only the Crop button writes a file, and onCrop receives the path that was
 * written.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CropImageDialog(
    show: Boolean,
    imagePath: String,
    onCrop: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Decoding is keyed on imagePath, so it reruns only when the path changes. A missing file or
    // undecodable bytes throw, and the catch turns that into null, which the sheet reports instead
    // of crashing.
    val image = remember(imagePath) {
        try {
            decodeToImageBitmap(File(imagePath).readBytes())
        } catch (e: Exception) {
            null
        }
    }

    // On wide screens the sheet gets half the height ratio and the isWideScreen flag as isCompact;
    // otherwise it asks for 0.95 of the height.
    CommonResponsiveSheet(
        showSheet = show,
        onDismiss = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        isCompact = CommonUiDimens.isWideScreen,
        heightRatio = if (CommonUiDimens.isWideScreen) 0.5f else 0.95f,
    ) {
        // With no decodable image the sheet says so and offers only Batal.
        if (image == null) {
            Text(text = "Gambar tidak dapat dibuka", modifier = Modifier.padding(16.dp))
            CustomOutlinedButton(text = "Batal", onClick = onDismiss)
            // Leaves the sheet content here, so none of the crop state, preview or Crop button is
            // composed without a bitmap.
            return@CommonResponsiveSheet
        }

        val imgW = image.width
        val imgH = image.height
        val imgAspect = imgW.toFloat() / imgH
        val cropAspect = 1f  // fixed 1:1 square crop

        // All crop values are in container pixels, not bitmap pixels, and are only converted at
        // Crop time. They are remembered without keys, so they survive recompositions; the effect
        // below resets them whenever the container size changes.
        var containerSize by remember { mutableStateOf(IntSize.Zero) }
        var cropX by remember { mutableFloatStateOf(0f) }
        var cropY by remember { mutableFloatStateOf(0f) }
        var cropW by remember { mutableFloatStateOf(0f) }
        var cropH by remember { mutableFloatStateOf(0f) }
        var initialized by remember { mutableStateOf(false) }

        // Initialize crop region once container size is known
        LaunchedEffect(containerSize) {
            // A width of zero means onSizeChanged has not reported a measurement yet, so there is
            // nothing to place.
            if (containerSize.width == 0) return@LaunchedEffect
            val cw = containerSize.width.toFloat()
            val ch = containerSize.height.toFloat()
            // With cropAspect 1 the display square is as tall as the container is wide, and the
            // box is itself square, so displayY is about 0. For a 400 × 400 box: cropH = 340,
            // cropW = 340, cropX = 30 and cropY = 30, a frame centred with a 30 px margin.
            val displayH = cw / cropAspect
            val displayY = (ch - displayH) / 2f

            cropH = displayH * 0.85f
            cropW = cropH * cropAspect
            cropX = (cw - cropW) / 2f
            cropY = displayY + (displayH - cropH) / 2f
            // The overlay and drag box wait for this flag, so they never draw with zero-sized
            // frame values.
            initialized = true
        }

        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Crop Gambar",
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(modifier = Modifier.height(12.dp))

            // ── Image with overlay ──
            val density = LocalDensity.current

            // The square takes the height left after the texts and buttons, so they stay on screen
            // when the sheet is shorter than it is wide.
            Box(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .aspectRatio(cropAspect)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color.Black)
                    .onSizeChanged { containerSize = it },
                contentAlignment = Alignment.Center,
            ) {
                // Image
                Image(
                    bitmap = image,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )

                // Both conditions are needed: initialized guards the first frame, and the width
                // check guards against a box measured as empty.
                if (initialized && containerSize.width > 0) {
                    val cw = containerSize.width.toFloat()
                    val ch = containerSize.height.toFloat()

                    // Dimmed areas around crop region
                    val topH = cropY
                    // Four strips dim everything outside the frame. Top and bottom span the full
                    // width, while left and right cover only the frame's vertical band, so no area
                    // is darkened twice. With the 400 px example, each strip is 30 px thick.
                    val bottomH = ch - cropY - cropH
                    val leftW = cropX
                    val rightW = cw - cropX - cropW

                    if (topH > 0) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .width(with(density) { cw.toDp() })
                                .height(with(density) { topH.toDp() })
                                .background(Color.Black.copy(alpha = 0.5f)),
                        )
                    }
                    if (bottomH > 0) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .width(with(density) { cw.toDp() })
                                .height(with(density) { bottomH.toDp() })
                                .background(Color.Black.copy(alpha = 0.5f)),
                        )
                    }
                    // The strip is shifted down by cropY through offset, because TopStart alone
                    // would pin it to the container's top edge.
                    if (leftW > 0) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .offset { IntOffset(0, cropY.roundToInt()) }
                                .width(with(density) { leftW.toDp() })
                                .height(with(density) { cropH.toDp() })
                                .background(Color.Black.copy(alpha = 0.5f)),
                        )
                    }
                    if (rightW > 0) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .offset { IntOffset((cropX + cropW).roundToInt(), cropY.roundToInt()) }
                                .width(with(density) { rightW.toDp() })
                                .height(with(density) { cropH.toDp() })
                                .background(Color.Black.copy(alpha = 0.5f)),
                        )
                    }

                    // ── Draggable crop box ──
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .offset { IntOffset(cropX.roundToInt(), cropY.roundToInt()) }
                            .width(with(density) { cropW.toDp() })
                            .height(with(density) { cropH.toDp() })
                            .pointerInput(cw, ch) {
                                // Move the crop region, kept inside the container. Keyed on its
                                // size, so the clamps follow a resized container.
                                detectDragGestures { change, dragAmount ->
                                    change.consume()
                                    // Clamping keeps the frame wholly inside the box. For example,
                                    // at cropX 30 a +50 drag gives 80, which is clamped to 400 −
                                    // 340 = 60. The upper bound stays at or above zero because the
                                    // frame is 85% of the box.
                                    cropX = (cropX + dragAmount.x).coerceIn(0f, cw - cropW)
                                    cropY = (cropY + dragAmount.y).coerceIn(0f, ch - cropH)
                                }
                            },
                    ) {
                        Canvas(modifier = Modifier.fillMaxSize()) {
                            // The border stroke is converted from dp inside the draw scope, so it
                            // has the same on-screen thickness at any density.
                            val strokeWidth = 2.dp.toPx()
                            drawRect(Color.White, style = Stroke(width = strokeWidth))
                            // Rule of thirds
                            val w = size.width / 3; val h = size.height / 3
                            // Lines at one and two thirds of the frame on each axis give the
                            // rule-of-thirds grid.
                            for (i in 1..2) {
                                drawLine(Color.White.copy(alpha = 0.4f), Offset(w * i, 0f), Offset(w * i, size.height))
                                drawLine(Color.White.copy(alpha = 0.4f), Offset(0f, h * i), Offset(size.width, h * i))
                            }
                        }
                    }
                }
            }

            // The hint text and buttons sit below the weighted square, so they keep their height
            // while the square shrinks.
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Geser area crop",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Spacer(modifier = Modifier.height(12.dp))

            // ── Buttons ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                // Batal only dismisses, and no file is created.
                CustomOutlinedButton(text = "Batal", onClick = onDismiss)
                // For a 1200 × 800 image in a 400 × 400 box, scale = max(3, 2) = 3, offX = 0 and
                // offY ≈ 66.67. A frame at 30, 30 of size 340 gives srcX = 90 and srcW = 1020.
                // srcY computes to −110 and is clamped to 0, and srcH computes to 1020 and is
                // clamped to 800. Then srcY + srcH stays within the bitmap height.
                CustomButton(
                    text = "Crop",
                    icon = Icons.Default.Crop,
                    onClick = {
                        val cw = containerSize.width.toFloat()
                        val ch = containerSize.height.toFloat()

                        // Map visual crop region to source bitmap coordinates. ContentScale.Fit
                        // draws the image with one scale for both axes, centred in the container.
                        val scale = maxOf(imgW.toFloat() / cw, imgH.toFloat() / ch)
                        val offX = (cw - imgW / scale) / 2f
                        val offY = (ch - imgH / scale) / 2f

                        val srcX = ((cropX - offX) * scale).roundToInt().coerceIn(0, imgW - 1)
                        val srcY = ((cropY - offY) * scale).roundToInt().coerceIn(0, imgH - 1)
                        val srcW = (cropW * scale).roundToInt().coerceIn(1, imgW - srcX)
                        val srcH = (cropH * scale).roundToInt().coerceIn(1, imgH - srcY)

                        val outputPath = try {
                            // parentFile is null for a bare file name, so the output then goes to
                            // the JVM temp directory, or to the working directory if that property
                            // is absent.
                            val sourceDir = File(imagePath).parentFile
                                ?: File(System.getProperty("java.io.tmpdir") ?: ".")
                            // The millisecond timestamp makes a new file name for each crop, so
                            // earlier crops in the same folder are kept. The .jpg extension makes
                            // cropImageToFile write JPEG.
                            File(sourceDir, "cropped_${System.currentTimeMillis()}.jpg").absolutePath
                        } catch (e: Exception) {
                            // If building the path throws, the output path equals the source path,
                            // so the crop is written over the source file itself.
                            imagePath // fallback to original
                        }

                        val croppedPath = cropImageToFile(imagePath, outputPath, srcX, srcY, srcW, srcH)
                        onCrop(croppedPath)
                    },
                )
            }
        }
    }
}

/**
 * Memotong bagian (srcX, srcY, srcW, srcH) dari gambar di sourcePath dan menulisnya ke outputPath
 * dengan format sesuai ekstensinya; mengembalikan outputPath.
 */
internal fun cropImageToFile(
    sourcePath: String,
    outputPath: String,
    srcX: Int,
    srcY: Int,
    srcW: Int,
    srcH: Int,
): String {
    // The source is read from disk again rather than reused from the Compose bitmap, because
    // ImageIO needs a BufferedImage.
    val source = ImageIO.read(File(sourcePath))
    // JPEG tidak punya kanal alfa, jadi potongan digambar ulang ke gambar RGB.
    val cropped = BufferedImage(srcW, srcH, BufferedImage.TYPE_INT_RGB)
    val g = cropped.createGraphics()
    // getSubimage returns a view over the source raster, so drawing it copies those pixels into
    // the new RGB image. Any alpha is dropped in that copy.
    g.drawImage(source.getSubimage(srcX, srcY, srcW, srcH), 0, 0, null)
    // Releases the graphics context once the single draw is done.
    g.dispose()
    // A path with no extension falls back to "jpg", so ImageIO always receives a format name.
    val format = File(outputPath).extension.ifBlank { "jpg" }
    // ImageIO.write reports a missing writer through its return value, which is not checked here,
    // so outputPath is returned either way.
    ImageIO.write(cropped, format, File(outputPath))
    return outputPath
}
