/*
 * Joins the native guard features to the JavaScript app through one Expo module definition. Some
 * functions come from separate function objects, and the rest are lambdas that write settings to
 * shared preferences and then start, stop or update the SMS retriever, the VPN service and the
 * guard services. Settings are always stored before a service is started or told about them, so
 * whatever that service reads at start is already in place. The SMS path is the only one that
 * keeps state in the module: one pending receiver at a time.
 */
package expo.modules.digiraksha

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import com.google.android.gms.auth.api.phone.SmsRetriever
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * The Expo module that joins the function classes, the SMS receiver, the VPN and guard services
 * and the widget to the JavaScript app. Settings go to the "digiraksha_guard" preferences, which
 * the services and the widget read.
 */
class DigiRakshaAppsModule : Module() {

    /**
     * Throws with this message when no React context is attached, so every function below fails at
     * once instead of running on a null context.
     */
    val context: Context
        get() = requireNotNull(appContext.reactContext) { "React context is not available" }

    /**
     * Set while a code request is waiting. The module test expects the receiver to clear it after
     * a code arrives. A new request unregisters a leftover one first. It is internal so tests can
     * read it.
     */
    internal var smsRetrieverReceiver: SmsRetrieverReceiver? = null

    /**
     * A getter, so each use asks the current context again. The services and the widget open this
     * same file name.
     */
    private val prefs
        get() = context.getSharedPreferences("digiraksha_guard", Context.MODE_PRIVATE)

    override fun definition() = ModuleDefinition {
        Name("DigiRakshaApps")
        Events("onOtpReceived")

        Function("isVpnRunning", RunningFunction28())
        Function("getLiveTodayMs", LiveTodayMsFunction12())
        Function("recordCrash", RecordCrashFunction55())
        AsyncFunction("fetchRemoteConfig", FetchAllRemoteConfig())

        Function("startSmsRetriever") {
            val receiver = SmsRetrieverReceiver(this@DigiRakshaAppsModule)
            // A new request replaces a receiver still waiting, so a code is sent once.
            smsRetrieverReceiver?.let { context.unregisterReceiver(it) }
            smsRetrieverReceiver = receiver
            val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            // Play services sends the broadcast from its own process, so the receiver is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The permission argument lets only senders that hold SmsRetriever.SEND_PERMISSION
                // reach the receiver. From API 33 the exported flag must be given explicitly.
                context.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null)
            }
            // The retriever starts only after the receiver is registered, so a broadcast cannot
            // come before something listens.
            SmsRetriever.getClient(context).startSmsRetriever()
            null
        }

        // Answers false while the user's consent is being asked for, true once the service starts.
        AsyncFunction("startVpn") { args ->
            prefs.edit()
                .putBoolean("block_ads", args[0] as Boolean)
                .putBoolean("block_adult", args[1] as Boolean)
                .putBoolean("block_trackers", args[2] as Boolean)
                .putString("category_filter_json", args[3] as String)
                .putBoolean("internet_blocked", args[4] as Boolean)
                .commit()
            // The settings were written with commit, which is synchronous, so a service started
            // just below reads the new values. prepare answers an Intent while VPN consent is
            // missing and null once it is granted.
            val consent = VpnService.prepare(context)
            if (consent != null) {
                // The consent screen is started on the UI thread. With no current activity nothing
                // is shown, and the call still answers false.
                appContext.currentActivity?.let { it.runOnUiThread(StartActivityRunnable(it, consent)) }
                false
            } else {
                // Reached only when prepare returned null, which means consent is already granted.
                context.startService(Intent(context, DigiRakshaVpnService::class.java))
                true
            }
        }

        Function("stopVpn") {
            // Stopping goes through an ACTION_STOP intent rather than stopService, so the service
            // ends itself. The VPN test checks that it stopped by itself.
            context.startService(
                Intent(context, DigiRakshaVpnService::class.java).setAction(DigiRakshaVpnService.ACTION_STOP)
            )
            null
        }

        Function("updateCategoryFilter") { args ->
            val json = args[0] as String
            // apply writes to disk in the background. The running proxy is given the parsed filter
            // at once on the next line, so it never waits for the write.
            prefs.edit().putString("category_filter_json", json).apply()
            DigiRakshaVpnService.updateCategoryFilter(DigiRakshaVpnService.categoryFilter(json))
        }

        Function("getVpnError") {
            // The error held in this process comes first, and the crash log stored in preferences
            // is the fallback.
            DigiRakshaVpnService.lastError ?: prefs.getString("vpn_crash_log", null)
        }

        Function("getDnsStats") {
            // Before any flush this answers an empty date, zero counts and "{}". trackerCompanies
            // stays a JSON string for the caller to parse.
            mapOf(
                "date" to prefs.getString("dns_stats_date", ""),
                "adsBlocked" to prefs.getInt("dns_ads_blocked", 0),
                "sitesBlocked" to prefs.getInt("dns_sites_blocked", 0),
                "trackersBlocked" to prefs.getInt("dns_trackers_blocked", 0),
                "trackerCompanies" to prefs.getString("dns_tracker_companies", "{}"),
            )
        }

        // Nothing stored means adult blocking on and an empty category filter. The `?: "{}"` also
        // covers a stored null.
        Function("isUrlBlocked") { args ->
            AdBlockLists.isBrowserUrlBlocked(
                args[0] as String,
                prefs.getBoolean("block_adult", true),
                DigiRakshaVpnService.categoryFilter(prefs.getString("category_filter_json", "{}") ?: "{}"),
            )
        }

        Function("startGuard") { setGuardActive(true) }
        Function("stopGuard") { setGuardActive(false) }
    }

    /**
     * Starts or stops the keep-alive (in the foreground) and the guard service, stores "active"
     * and has the widget redraw from it.
     */
    private fun setGuardActive(active: Boolean) {
        val keepalive = Intent(context, GuardKeepaliveService::class.java)
        val guard = Intent(context, DigiRakshaGuardService::class.java)
        if (active) {
            // From API 26 (O) a service started in the background must be a foreground service.
            // The keepalive has to call startForeground itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(keepalive)
            else context.startService(keepalive)
            context.startService(guard)
        } else {
            context.stopService(keepalive)
            context.stopService(guard)
        }
        // commit finishes before the broadcast below, so the widget redraws from the new "active"
        // value and not the old one.
        prefs.edit().putBoolean("active", active).commit()
        // setPackage makes the broadcast explicit, so only this app's receivers get it.
        context.sendBroadcast(Intent("expo.modules.digiraksha.WIDGET_UPDATE").setPackage(context.packageName))
    }
}
