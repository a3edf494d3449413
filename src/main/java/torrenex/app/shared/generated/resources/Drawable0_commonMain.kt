/*
 * Declares the logo and compose_multiplatform drawables, each built lazily as a DrawableResource
 * with one item under the MD prefix, and registers both by name into a map the caller supplies.
 */
package torrenex.app.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

private val MD: String = "composeResources/torrenex.app.shared.generated.resources/"

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("logo", Res.drawable.logo)
}

@ResourceContentHash(
  hash = -835634935,
)
private val logoLazy: Lazy<DrawableResource> = lazy {
      DrawableResource("drawable:logo",
          setOf(
            ResourceItem(setOf(), "${MD}drawable/logo.png", -1, -1),
          )
      )
    }

@ResourceContentHash(
  hash = -835634935,
)
public val Res.drawable.logo: DrawableResource by logoLazy

@ResourceContentHash(
  hash = 379089144,
)
private val compose_multiplatformLazy: Lazy<DrawableResource> = lazy {
      // The id uses an underscore while the file name uses a hyphen.
      DrawableResource("drawable:compose_multiplatform",
          setOf(
            ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
          )
      )
    }

@ResourceContentHash(
  hash = 379089144,
)
public val Res.drawable.compose_multiplatform: DrawableResource by compose_multiplatformLazy
