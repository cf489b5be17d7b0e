/*
 * Robolectric checks for the two guard services. The keepalive shows its notification and keeps
 * its static running flag set only between start and destroy. The screen-time count adds only the
 * screen-on stretches and includes the one still open. The total lives in static state, so the
 * test measures the difference from a reading taken before it starts.
 */
package expo.modules.digiraksha

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuardServicesTest {

    @Test
    fun keepaliveHoldsTheGuardNotificationWhileItRuns() {
        val keepalive = Robolectric.buildService(GuardKeepaliveService::class.java).create().startCommand(0, 1)
        // running is static, so it can be read without the service instance.
        assertTrue(GuardKeepaliveService.running)
        val notification = shadowOf(keepalive.get()).lastForegroundNotification
        assertEquals("Child guard is active", notification.extras.getString("android.title"))
        keepalive.destroy()
        assertFalse(GuardKeepaliveService.running)
    }

    @Test
    fun screenTimeCountsOnlyTheStretchesWithTheScreenOnTheOpenOneIncluded() {
        val app = RuntimeEnvironment.getApplication()
        fun screen(action: String) {
            app.sendBroadcast(Intent(action))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The total is static and may already hold time from earlier tests, so only the difference
        // is checked.
        val before = LiveTodayMsFunction12()(emptyArray()) as Long
        // Creating the service opens a stretch when the screen reads as on, so the first 300 ms
        // count.
        val guard = Robolectric.buildService(DigiRakshaGuardService::class.java).create()
        Thread.sleep(300)
        screen(Intent.ACTION_SCREEN_OFF)
        Thread.sleep(1000)
        screen(Intent.ACTION_SCREEN_ON)
        Thread.sleep(300)
        val counted = LiveTodayMsFunction12()(emptyArray()) as Long - before
        // Two 300 ms on-stretches give at least 600 ms. The bound of 1000 is below the 1300 ms a
        // counted off-second would add.
        assertTrue("counted $counted ms", counted in 600..1000)
        guard.destroy()
    }
}
