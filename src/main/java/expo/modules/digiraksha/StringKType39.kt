/*
 * Supplies the Kotlin reflection type of String each time it is invoked.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType

internal object StringKType39 : () -> KType {
  override fun invoke(): KType = kotlin.reflect.typeOf<String>()
}
