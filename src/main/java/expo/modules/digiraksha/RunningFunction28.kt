/*
 * Returns the current DigiRakshaVpnService.running value and ignores every passed argument.
 */
package expo.modules.digiraksha

internal class RunningFunction28 : (Array<Any?>) -> Any? {
  override fun invoke(it: Array<Any?>): Any? = DigiRakshaVpnService.running
}
