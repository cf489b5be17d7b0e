/*
 * Returns the Kotlin reflection type for String whenever invoked.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object AsyncFunctionStringType2 : () -> KType {
    override fun invoke(): KType = typeOf<String>()
}
