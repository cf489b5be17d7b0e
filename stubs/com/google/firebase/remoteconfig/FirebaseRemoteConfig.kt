// Stand-in for Firebase Remote Config (its server can't be had here): a small working replacement.
// fetchAndActivate() fetches a flat JSON object of keys and values from the URL in the system
// property "remoteconfig.url" (pointed at this machine), reuses the last fetch while the minimum
// fetch interval has not passed, and activates the values; it fails when no URL is set or the fetch
// fails, and the values already active stay.
package com.google.firebase.remoteconfig

import android.os.SystemClock
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.net.URL
import java.util.concurrent.Executors

class FirebaseRemoteConfig private constructor() {
  private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "remote-config").apply { isDaemon = true } }
  private var settings = FirebaseRemoteConfigSettings.Builder().build()
  private var fetched: Map<String, String>? = null
  private var fetchedAt = 0L
  @Volatile private var active: Map<String, String> = emptyMap()

  val all: Map<String, FirebaseRemoteConfigValue>
    get() = active.mapValues { FirebaseRemoteConfigValue(it.value) }

  fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> =
    Tasks.call(executor) { this.settings = settings; null }

  /** Answers whether the activated values differ from those active before. */
  fun fetchAndActivate(): Task<Boolean> = Tasks.call(executor) {
    val now = SystemClock.elapsedRealtime()
    val last = fetched
    val values = if (last != null && now - fetchedAt < settings.minimumFetchIntervalInSeconds * 1000) last
      else fetch().also { fetched = it; fetchedAt = now }
    val changed = values != active
    active = values
    changed
  }

  private fun fetch(): Map<String, String> {
    val url = System.getProperty(URL_PROPERTY) ?: throw IllegalStateException("$URL_PROPERTY is not set")
    val json = JSONObject(URL(url).readText())
    return json.keys().asSequence().associateWith { json.get(it).toString() }
  }

  companion object {
    const val URL_PROPERTY = "remoteconfig.url"
    private val shared by lazy { FirebaseRemoteConfig() }

    @JvmStatic
    fun getInstance(): FirebaseRemoteConfig = shared
  }
}

/**
 * Only asString() is here; a Firebase value can also be read as a long, double, boolean or bytes,
 * and it reports its source.
 */
class FirebaseRemoteConfigValue(private val value: String) {
  fun asString(): String = value
}
