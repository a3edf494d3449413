/*
 * Exposes maps from resource name to resource object as extension properties on Res, each built
 * once on first read through a Kotlin lazy delegate. Only the drawable map gets entries, by
 * passing a fresh mutable map to _collectCommonMainDrawable0Resources. The string, string array,
 * plural and font maps stay empty because nothing fills them.
 */
package torrenex.app.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
private val allDrawableResourcesLazy = lazy {
      val map = mutableMapOf<String, DrawableResource>()
      _collectCommonMainDrawable0Resources(map)
      map
    }

/**
 * The lazy is one top-level value, so every read returns the same map instance, and the default
 * lazy mode makes the first build synchronized.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesLazy

private val allStringResourcesLazy = lazy {
      val map = mutableMapOf<String, StringResource>()
      map
    }

public val Res.allStringResources: Map<String, StringResource> by allStringResourcesLazy

private val allStringArrayResourcesLazy = lazy {
      val map = mutableMapOf<String, StringArrayResource>()
      map
    }

public val Res.allStringArrayResources: Map<String, StringArrayResource> by
    allStringArrayResourcesLazy

private val allPluralStringResourcesLazy = lazy {
      val map = mutableMapOf<String, PluralStringResource>()
      map
    }

public val Res.allPluralStringResources: Map<String, PluralStringResource> by
    allPluralStringResourcesLazy

private val allFontResourcesLazy = lazy {
      val map = mutableMapOf<String, FontResource>()
      map
    }

public val Res.allFontResources: Map<String, FontResource> by allFontResourcesLazy
