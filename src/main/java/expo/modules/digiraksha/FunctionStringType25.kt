/*
 * Provides the String KType through a no-argument function object.
 */
package expo.modules.digiraksha

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object FunctionStringType25 : () -> KType {
    override fun invoke(): KType = typeOf<String>()
}
