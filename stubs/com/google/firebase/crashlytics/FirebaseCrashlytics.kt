// Stand-in for Firebase Crashlytics (no Firebase here): a small working replacement that keeps each
// recorded report, the exception with the custom keys in force, where a caller can read it.
package com.google.firebase.crashlytics

import java.util.concurrent.CopyOnWriteArrayList

class FirebaseCrashlytics private constructor() {
  class Report(val exception: Throwable, val customKeys: Map<String, String>)

  private val customKeys = mutableMapOf<String, String>()
  val reports: MutableList<Report> = CopyOnWriteArrayList()

  @Synchronized
  fun setCustomKey(key: String, value: String) {
    customKeys[key] = value
  }

  @Synchronized
  fun recordException(throwable: Throwable) {
    reports += Report(throwable, customKeys.toMap())
  }

  companion object {
    private val shared by lazy { FirebaseCrashlytics() }

    @JvmStatic
    fun getInstance(): FirebaseCrashlytics = shared
  }
}
