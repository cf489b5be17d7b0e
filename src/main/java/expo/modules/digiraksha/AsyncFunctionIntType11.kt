/*
 * Returns the Kotlin reflection type for Int on every call.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object AsyncFunctionIntType11 : () -> KType {
    override fun invoke(): KType = typeOf<Int>()
}
