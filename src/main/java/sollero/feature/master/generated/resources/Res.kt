/*
 * Entry point for this module's resource files, where both functions prefix a relative path with
 * the module's folder, e.g. "a.png" becomes
 * "composeResources/sollero.feature.master.generated.resources/a.png".
 */
package sollero.feature.master.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/**
 * The opt-in is required because readResourceBytes and getResourceUri are marked
 * InternalResourceApi.
 */
@OptIn(InternalResourceApi::class)
internal object Res {
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/sollero.feature.master.generated.resources/$path")
  fun getUri(path: String): String =
      getResourceUri("composeResources/sollero.feature.master.generated.resources/$path")

  internal object drawable

  internal object string

  internal object array

  internal object plurals

  internal object font
}
