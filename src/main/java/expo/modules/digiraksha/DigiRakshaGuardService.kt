/*
 * Keeps today's screen-on total in companion state, which outlives any single service instance.
 * The service only opens and closes screen-on stretches, while getLiveTodayMs can be read at any
 * time. onCreate opens a stretch if the screen is already on, because no SCREEN_ON broadcast will
 * come for it. onDestroy closes the open stretch, so nothing is counted after the service ends.
 */
package expo.modules.digiraksha

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.os.PowerManager
import java.util.Calendar

/**
 * DigiRakshaGuardService — the child guard's service. While it runs it counts the time that the
 * screen is on, from the screen's state when it starts and the SCREEN_ON / SCREEN_OFF broadcasts.
 * [getLiveTodayMs] answers today's screen-on time so far; a new day starts the count again.
 */
class DigiRakshaGuardService : Service() {

    /**
     * This receiver is registered at runtime in onCreate, because screen on/off broadcasts reach
     * only dynamically registered receivers.
     */
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON  -> screenOn()
                Intent.ACTION_SCREEN_OFF -> screenOff()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        registerReceiver(screenReceiver, filter)
        if ((getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive) screenOn()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        unregisterReceiver(screenReceiver)
        // Runs after unregistering, so no late broadcast can reopen the stretch that this call
        // folds into todayMs.
        screenOff()
        super.onDestroy()
    }

    companion object {
        /**
         * dayStart starts at 0. The first read therefore always counts as a new day and sets it to
         * the real local midnight.
         */
        private var dayStart = 0L
        private var todayMs = 0L
        /** When the open screen-on stretch began; null while the screen is off. */
        private var onSince: Long? = null

        @Synchronized
        private fun screenOn() {
            // A repeated SCREEN_ON keeps the earlier start, so the stretch is not shortened.
            if (onSince == null) onSince = System.currentTimeMillis()
        }

        @Synchronized
        private fun screenOff() {
            // Adds the open stretch to the total and then closes it. With no stretch open, todayMs
            // stays as it is, except for a day reset.
            todayMs = getLiveTodayMs()
            onSince = null
        }

        /** Today's screen-on time in milliseconds, the stretch still open included. */
        @Synchronized
        fun getLiveTodayMs(): Long {
            val now = System.currentTimeMillis()
            val start = Calendar.getInstance().apply {
                timeInMillis = now
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            // When local midnight has passed since the last read, the total starts again at zero.
            if (start != dayStart) { dayStart = start; todayMs = 0L }
            // A stretch is counted only from midnight onward. Example: the screen turns on at
            // 23:50 and this is read at 00:10. dayStart becomes 00:00, todayMs resets to 0, and
            // the answer is 10 minutes.
            return todayMs + (onSince?.let { now - maxOf(it, dayStart) } ?: 0L)
        }
    }
}
