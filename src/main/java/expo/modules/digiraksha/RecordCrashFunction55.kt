package expo.modules.digiraksha

import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class RecordCrashFunction55 : (Array<Any?>) -> Unit {
  override fun invoke(it: Array<Any?>) {
    // Index 0 is the message, index 1 the stack; both nullable.
    val stackTrace = it[1] as String?
    val message = it[0] as String?
    try {
      val crashlytics = FirebaseCrashlytics.getInstance()
      // A blank or missing stack clears the key, so no earlier report's stack stays on this one;
      // longer ones keep 8000 characters.
      crashlytics.setCustomKey("js_stack", stackTrace?.takeIf { it.isNotBlank() }?.take(8000) ?: "")
      crashlytics.recordException(Exception(message))
    } catch (e: Exception) { }
  }
}
