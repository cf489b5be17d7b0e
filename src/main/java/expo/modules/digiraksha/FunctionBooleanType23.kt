/*
 * Supplies Kotlin's reflection type for Boolean on every call.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionBooleanType23 : () -> KType {
    override fun invoke(): KType = typeOf<Boolean>()
}
