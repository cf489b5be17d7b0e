/*
 * Returns the Kotlin reflection type for Double whenever invoked.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionDoubleType16 : () -> KType {
    override fun invoke(): KType = typeOf<Double>()
}
