// Stand-in for Expo's Module (the JavaScript host's side): the host sets appContext and the event
// listener, reads definition() and calls the module's functions through it.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  /** Set by the host; receives each event that the module sends. */
  var eventListener: ((String, Map<String, Any?>?) -> Unit)? = null

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    eventListener?.invoke(name, body)
  }
}
