// Stand-in for Firebase Remote Config's settings (no Firebase here): the minimum fetch interval.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
  class Builder {
    var minimumFetchIntervalInSeconds: Long = 12 * 3600L

    fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
  }
}

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
  FirebaseRemoteConfigSettings.Builder().apply(init).build()
