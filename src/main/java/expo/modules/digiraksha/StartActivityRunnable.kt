package expo.modules.digiraksha

import android.app.Activity
import android.content.Intent

/**
 * A [Runnable] that starts [activity] for result with [intent], using
 * request code 3840.
 */
internal class StartActivityRunnable(private val activity: Activity,
                                     private val intent: Intent) : Runnable {
    /**
     * Results return to the activity's onActivityResult under request code 3840.
     */
    override fun run() {
        @Suppress("DEPRECATION")
        activity.startActivityForResult(intent, 3840)
    }
}
