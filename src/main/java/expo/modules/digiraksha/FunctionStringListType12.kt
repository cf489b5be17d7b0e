/*
 * Returns the reflection type for a list of Strings when invoked.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionStringListType12 : () -> KType {
    override fun invoke(): KType = typeOf<List<String>>()
}
