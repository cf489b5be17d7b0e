/*
 * Supplies the Kotlin reflection type of Boolean each time it is invoked.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType

internal object BooleanKType27 : () -> KType {
  override fun invoke(): KType = kotlin.reflect.typeOf<Boolean>()
}
