/*
 * Supplies Kotlin's reflection type for Int on every call.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionIntType18 : () -> KType {
    override fun invoke(): KType = typeOf<Int>()
}
