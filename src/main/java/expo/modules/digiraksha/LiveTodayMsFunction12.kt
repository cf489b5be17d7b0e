/*
 * Returns DigiRakshaGuardService.getLiveTodayMs() on each call and ignores every passed argument.
 */
package expo.modules.digiraksha

internal class LiveTodayMsFunction12 : (Array<Any?>) -> Any? {
  override fun invoke(it: Array<Any?>): Any? = DigiRakshaGuardService.getLiveTodayMs()
}
