package expo.modules.digiraksha

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

/**
 * GuardKeepaliveService — shell foreground service that keeps the app process
 * alive while the child guard is active.
 *
 * This class has NO logic of its own — it only holds a persistent notification.
 *
 * Notification: IMPORTANCE_LOW — no sound, no heads-up, just the persistent
 * silent icon in the status bar that Android requires for any FGS.
 */
class GuardKeepaliveService : Service() {

    companion object {
        private const val CHANNEL_ID = "guard_active"
        private const val NOTIF_ID   = 9001

        /** True while this service instance is alive. */
        @Volatile var running: Boolean = false
    }

    override fun onCreate() {
        super.onCreate()
        // The flag is set before startForeground, so it is already true if the notification build
        // throws.
        running = true
        // startForeground() must be called within 5 seconds of startForegroundService().
        startForeground(NOTIF_ID, buildNotification())
    }

    /**
     * The intent is never read, so the null intent from a sticky restart is harmless.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY → the system recreates the service if it gets killed.
        return START_STICKY
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    // ─── Notification ────────────────────────────────────────────────────────────

    private fun buildNotification(): Notification {
        val mgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves its user-chosen importance unchanged,
            // so this is safe on every create.
            mgr.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Child Guard", NotificationManager.IMPORTANCE_LOW).apply {
                    description = "DigiRaksha is protecting your child"
                    setShowBadge(false)
                }
            )
        }

        // Tap notification → open the host app
        val launchIntent: Intent = packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent().setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // An explicit mutability flag is required for PendingIntents on newer Android versions.
        // Request code 0 means every build reuses the same PendingIntent.
        val pi = PendingIntent.getActivity(
            this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE
        )

        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Notification.Builder(this, CHANNEL_ID)
        else
            @Suppress("DEPRECATION") Notification.Builder(this)
        )
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Child guard is active")
            .setContentText("DigiRaksha is watching over your child")
            .setOngoing(true)
            .setContentIntent(pi)
            .build()
    }
}
