// Stand-in for Expo's module definition DSL (the JavaScript host's side): Name, Events, Function and
// AsyncFunction, and call(), through which the host runs a function by name with its arguments.
package expo.modules.kotlin.modules

import java.util.concurrent.Executors

class ModuleDefinitionData(
  val name: String,
  val eventNames: List<String>,
  private val functions: Map<String, (Array<Any?>) -> Any?>,
  private val asyncFunctions: Map<String, (Array<Any?>) -> Any?>,
) {
  /**
   * A Function answers at once; an AsyncFunction's body runs off the calling thread, as Expo runs
   * it, and the answer is a Future of its result.
   */
  fun call(function: String, vararg args: Any?): Any? {
    functions[function]?.let { return it(arrayOf(*args)) }
    val body = asyncFunctions[function] ?: throw IllegalArgumentException("No function $function in $name")
    return asyncQueue.submit<Any?> { body(arrayOf(*args)) }
  }

  private companion object {
    val asyncQueue = Executors.newCachedThreadPool { r -> Thread(r, "expo-async").apply { isDaemon = true } }
  }
}

class ModuleDefinitionBuilder {
  private var name = ""
  private val eventNames = mutableListOf<String>()
  private val functions = mutableMapOf<String, (Array<Any?>) -> Any?>()
  private val asyncFunctions = mutableMapOf<String, (Array<Any?>) -> Any?>()

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    eventNames += names
  }

  fun Function(name: String, body: (Array<Any?>) -> Any?) {
    functions[name] = body
  }

  fun AsyncFunction(name: String, body: (Array<Any?>) -> Any?) {
    asyncFunctions[name] = body
  }

  fun build() = ModuleDefinitionData(name, eventNames, functions, asyncFunctions)
}

@Suppress("FunctionName")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
