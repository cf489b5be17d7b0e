/*
 * Each invocation yields the reflection KType for Kotlin's String.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionStringType21 : () -> KType {
    override fun invoke(): KType = typeOf<String>()
}
