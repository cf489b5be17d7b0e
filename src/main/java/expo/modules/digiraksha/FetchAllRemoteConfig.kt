/*
 * Applies a one-hour minimum fetch interval, then fetches and activates Remote Config, blocking
 * the calling thread on each task before starting the next.
 */
package expo.modules.digiraksha

import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings

internal class FetchAllRemoteConfig : (Array<Any?>) -> Any {
    override fun invoke(it: Array<Any?>): Any {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        try {
            Tasks.await(
                remoteConfig.setConfigSettingsAsync(
                    remoteConfigSettings(
                        MinimumFetchIntervalSettings
                    )
                )
            )
            Tasks.await(remoteConfig.fetchAndActivate())
        } catch (e: Exception) {
            // Ignore failures and return whatever values are currently active
        }
        // This runs even after a failed fetch and returns each active key mapped to its string
        // value.
        return remoteConfig.all.mapValues { (_, v) -> v.asString() }
    }
}
