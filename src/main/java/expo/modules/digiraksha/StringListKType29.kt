/*
 * Supplies the Kotlin reflection type of List<String>, with its String element type kept.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType

internal object StringListKType29 : () -> KType {
  override fun invoke(): KType = kotlin.reflect.typeOf<List<String>>()
}
