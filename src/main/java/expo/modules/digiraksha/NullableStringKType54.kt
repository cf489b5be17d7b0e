/*
 * Supplies the Kotlin reflection type of String?, which marks the value as nullable.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType

internal object NullableStringKType54 : () -> KType {
  override fun invoke(): KType = kotlin.reflect.typeOf<String?>()
}
