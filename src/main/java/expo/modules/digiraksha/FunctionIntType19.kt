/*
 * Returns the Kotlin reflection type of Int whenever invoked.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionIntType19 : () -> KType {
    override fun invoke(): KType = typeOf<Int>()
}
