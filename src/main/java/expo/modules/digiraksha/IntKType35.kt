/*
 * Supplies the Kotlin reflection type of Int each time it is invoked.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType

internal object IntKType35 : () -> KType {
  override fun invoke(): KType = kotlin.reflect.typeOf<Int>()
}
