/*
 * Provides the Int KType through a no-argument function object.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionIntType20 : () -> KType {
    override fun invoke(): KType = typeOf<Int>()
}
