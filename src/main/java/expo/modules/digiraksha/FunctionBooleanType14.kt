/*
 * Each invocation yields the reflection KType for Kotlin's Boolean.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionBooleanType14 : () -> KType {
    override fun invoke(): KType = typeOf<Boolean>()
}
