package expo.modules.digiraksha

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Configures the [FirebaseRemoteConfigSettings] with a minimum fetch
 * interval of one hour.
 */
internal object MinimumFetchIntervalSettings : (FirebaseRemoteConfigSettings.Builder) -> Unit {
    override fun invoke(builder: FirebaseRemoteConfigSettings.Builder) {
        // Fetches within 3600 seconds of the last one are served from cache.
        builder.minimumFetchIntervalInSeconds = 3600L
    }
}
