/*
 * Supplies Kotlin's reflection type for String on every call.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionStringType1 : () -> KType {
    override fun invoke(): KType = typeOf<String>()
}
