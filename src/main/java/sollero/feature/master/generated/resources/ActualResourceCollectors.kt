/*
 * Holds five lookup tables, one per resource kind, each mapping a String key to a resource and
 * each reached as a read-only Map through an extension property on Res.
 */
package sollero.feature.master.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Created empty on first access by lazy, after which every read returns this same map instance, so
 * any entries added later show through the Map view.
 */
private val allDrawableResourcesMap: MutableMap<String, DrawableResource> by lazy { mutableMapOf() }

/**
 * Typed as Map so callers get no mutating methods, and a missing key gives null from get.
 */
internal val Res.allDrawableResources: Map<String, DrawableResource>
    get() = allDrawableResourcesMap

private val allStringResourcesMap: MutableMap<String, StringResource> by lazy { mutableMapOf() }

internal val Res.allStringResources: Map<String, StringResource>
    get() = allStringResourcesMap

private val allStringArrayResourcesMap: MutableMap<String, StringArrayResource> by lazy { mutableMapOf() }

internal val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = allStringArrayResourcesMap

private val allPluralStringResourcesMap: MutableMap<String, PluralStringResource> by lazy { mutableMapOf() }

internal val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = allPluralStringResourcesMap

private val allFontResourcesMap: MutableMap<String, FontResource> by lazy { mutableMapOf() }

internal val Res.allFontResources: Map<String, FontResource>
    get() = allFontResourcesMap
