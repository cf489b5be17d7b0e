package expo.modules.digiraksha

import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class RecordCrashFunction55 : (Array<Any?>) -> Unit {
  override fun invoke(it: Array<Any?>) {
    // Index 0 is the message, index 1 the stack; both nullable.
    val stackTrace = it[1] as String?
    val message = it[0] as String?
    try {
      val crashlytics = FirebaseCrashlytics.getInstance()
      // Blank stacks are skipped; longer ones keep 8000 characters.
      stackTrace?.let { s -> if (s.isNotBlank()) crashlytics.setCustomKey("js_stack", s.take(8000)) }
      crashlytics.recordException(Exception(message))
    } catch (e: Exception) { }
  }
}
