/*
 * The empty nested objects only serve as receivers for extension properties such as
 * Res.drawable.logo.
 */
package torrenex.app.shared.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  public object drawable
  public object string
  public object array
  public object plurals
  public object font

  /**
   * For example, readBytes("drawable/logo.png") reads the file behind the logo drawable.
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/torrenex.app.shared.generated.resources/" + path)

  public fun getUri(path: String): String =
      getResourceUri("composeResources/torrenex.app.shared.generated.resources/" + path)
}
