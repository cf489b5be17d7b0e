/*
 * Returns the Kotlin reflection type of Boolean whenever invoked.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionBooleanType11 : () -> KType {
    override fun invoke(): KType = typeOf<Boolean>()
}
