package expo.modules.digiraksha

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor

/**
 * DigiRaksha local VPN — a local DNS proxy on a virtual tun interface.
 * The tun interface advertises 10.111.0.53 as its DNS server; DnsProxy
 * handles the queries that arrive on the tun fd and uses the AdGuard
 * resolver as upstream.
 *
 * In normal mode only the virtual subnet is routed into the tun, so apps
 * that hard-code a public DNS server (e.g. 8.8.8.8) bypass the filter.
 *
 * On stop: the tun fd closes and network reverts to normal.
 */
class DigiRakshaVpnService : VpnService() {

    private var tunFd: ParcelFileDescriptor? = null
    private var dnsProxy: DnsProxy? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // intent == null means the system is re-starting this service
        // (START_STICKY). The guard is not restarted automatically; the user
        // must toggle it back on.
        if (intent == null) {
            android.util.Log.i(TAG, "onStartCommand: null intent (START_STICKY restart) — skipping auto-restart")
            stopSelf()
            return Service.START_NOT_STICKY
        }
        // Everything is wrapped, including non-Exception throwables, so a
        // failure records the error and stops the service cleanly.
        try {
            if (intent.action == ACTION_STOP) { stop(); return Service.START_NOT_STICKY }
            val prefs = getSharedPreferences("digiraksha_guard", Context.MODE_PRIVATE)
            val blockAds = prefs.getBoolean("block_ads", true)
            val blockAdult = prefs.getBoolean("block_adult", true)
            val blockTrackers = prefs.getBoolean("block_trackers", false)
            val catJson = prefs.getString("category_filter_json", "{}") ?: "{}"
            val cats = categoryFilter(catJson)
            // Only adult, gambling and violence switch the upstream resolver; gaming, shopping and
            // streaming are left to the local proxy's lists.
            val protection = blockAdult || cats.gambling || cats.violence
            // AdGuard Family DNS when adult/gambling/violence filtering is on,
            // otherwise the plain AdGuard resolver.
            val dns = if (protection) DNS_FAMILY else DNS_ADS_ONLY
            val internetBlocked = prefs.getBoolean("internet_blocked", false)
            start(dns, blockAds, blockAdult, blockTrackers, cats, internetBlocked)
            // A system restart arrives with a null intent, which the check at the top turns into a
            // stop, so STICKY never silently resumes filtering.
            return Service.START_STICKY
        } catch (t: Throwable) {
            lastError = "${t.javaClass.simpleName}: ${t.message}"
            android.util.Log.e(TAG, "onStartCommand FATAL: $lastError", t)
            // Persist the error and stop, same as start() does on failure.
            try {
                getSharedPreferences("digiraksha_guard", Context.MODE_PRIVATE)
                    .edit().putString("vpn_crash_log", lastError).apply()
            } catch (_: Exception) {}
            stopSelf()
            return Service.START_NOT_STICKY
        }
    }

    private fun start(
        upstreamDns: String,
        blockAds: Boolean,
        blockAdult: Boolean,
        blockTrackers: Boolean = false,
        cats: AdBlockLists.CategoryFilter,
        internetBlocked: Boolean = false,
    ) {
        // Always clear any stale error from a previous attempt, the persisted one included.
        lastError = null
        getSharedPreferences("digiraksha_guard", Context.MODE_PRIVATE).edit().remove("vpn_crash_log").apply()
        // A second start while active keeps the existing tun and proxy; only category changes
        // reach it, through updateCategoryFilter, until a stop.
        if (running) return

        try {
            // The foreground notification is posted before any tun exists; if it fails, the
            // service stops without creating an interface.
            startForeground(NOTIF_ID, buildNotification(internetBlocked))
        } catch (e: Exception) {
            lastError = "Notification setup failed: ${e.message}"
            android.util.Log.e(TAG, lastError!!, e)
            stopSelf(); return
        }

        tunFd = try {
            Builder()
                .setSession("DigiRaksha Shield")
                .addAddress(VPN_ADDR, 24)
                .also { b ->
                    if (internetBlocked) {
                        // Route all traffic into the tun interface.
                        b.addRoute("0.0.0.0", 0)
                        // The IPv6 default route is best effort; if it is rejected, the IPv4 route
                        // still blocks.
                        try { b.addRoute("::", 0) } catch (_: Exception) {}
                    } else {
                        // Normal mode: only capture the virtual subnet so we
                        // can intercept DNS queries. Other traffic uses the
                        // real network unchanged.
                        b.addRoute(VPN_ROUTE, 24)
                    }
                }
                .addDnsServer("10.111.0.53")
                .apply {
                    // These setters are only used on API 29+.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Failures of these optional setters are ignored, so the tun still
                        // establishes with default settings.
                        try { setBlocking(true) } catch (_: Exception) {}
                        try { setMetered(false) } catch (_: Exception) {}
                    }
                }
                .establish()
        } catch (e: Exception) {
            lastError = "${e.javaClass.simpleName}: ${e.message}"
            android.util.Log.e(TAG, "establish() threw: $lastError", e)
            stopForeground(true); stopSelf(); return
        }

        if (tunFd == null) {
            // establish() returning null has two distinct causes:
            //   (a) another VPN is currently connected (CONFLICT)
            //   (b) VpnService.prepare() would now return non-null (REVOKED,
            //       e.g. after app reinstall)
            // Distinguishing them lets the failure screen give the right advice.
            val reason = try {
                // A non-null prepare() result means user consent is required again.
                val authNeeded = VpnService.prepare(this) != null
                if (authNeeded) "REVOKED: VPN permission was cleared (this happens after reinstalling the app). Please tap the toggle again — Android will ask for permission. Tap OK."
                else "CONFLICT: Another VPN app is already running on this device. Go to Settings → Network → VPN and disconnect it, then try again."
            } catch (e: Exception) {
                "establish() returned null (recheck threw ${e.javaClass.simpleName}: ${e.message})"
            }
            lastError = reason
            android.util.Log.e(TAG, reason)
            stopForeground(true); stopSelf(); return
        }
        // Set only after establish() succeeds, so every failure path above leaves running false.
        running = true
        android.util.Log.i(TAG, "VPN active — DNS proxy upstream=$upstreamDns blockAds=$blockAds blockAdult=$blockAdult")

        // tunFd was checked for null above.
        dnsProxy = DnsProxy(tunFd!!.fileDescriptor, this, upstreamDns, blockAds, blockAdult, blockTrackers, cats)
        dnsProxy!!.start()
        // Published after the proxy starts, so updateCategoryFilter reaches a live proxy or
        // nothing.
        activeProxy = dnsProxy
    }

    private fun stop() {
        // Clearing the shared fields first stops updateCategoryFilter from reaching a proxy that
        // is being torn down.
        running = false
        activeProxy = null
        dnsProxy?.stop(); dnsProxy = null
        // The proxy is stopped before its fd is closed, and stats are drained after both.
        try { tunFd?.close() } catch (_: Exception) {}
        tunFd = null
        persistDnsStats()
        stopForeground(true)
        stopSelf()
    }

    /** Merges and flushes in-memory DNS stats + company breakdown to SharedPreferences. */
    fun flushDnsStats() {
        persistDnsStats()
    }

    /**
     * On a new day the stored totals are dropped and only in-memory counts are written. Example:
     * 40 stored today plus 5 in memory gives 45; with yesterday's date stored, 5.
     */
    private fun persistDnsStats() {
        val prefs = getSharedPreferences("digiraksha_guard", Context.MODE_PRIVATE)
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        val stored = prefs.getString("dns_stats_date", "") ?: ""
        val ads = if (stored == today) prefs.getInt("dns_ads_blocked", 0) else 0
        val sites = if (stored == today) prefs.getInt("dns_sites_blocked", 0) else 0
        val trackers = if (stored == today) prefs.getInt("dns_trackers_blocked", 0) else 0
        val companiesJson = if (stored == today) prefs.getString("dns_tracker_companies", null) else null
        val companiesObj = try {
            if (companiesJson != null) org.json.JSONObject(companiesJson) else org.json.JSONObject()
        } catch (_: Exception) { org.json.JSONObject() }

        // Drain the company hit map into the JSON. Using remove() not get() so
        // hits added between here and the next flush are not lost.
        for (company in DnsProxy.trackerCompanyHits.keys.toList()) {
            // remove() takes the counter out of the map, so a later flush never counts the same
            // hits twice; zero or missing entries are skipped.
            val hits = DnsProxy.trackerCompanyHits.remove(company)?.get() ?: 0
            if (hits <= 0) continue
            // Adds to the day's stored value, e.g. 3 stored plus 2 new hits gives 5.
            companiesObj.put(company, companiesObj.optInt(company, 0) + hits)
        }
        prefs.edit()
            .putString("dns_stats_date", today)
            .putInt("dns_ads_blocked", ads + DnsProxy.adsBlocked.getAndSet(0))
            .putInt("dns_sites_blocked", sites + DnsProxy.sitesBlocked.getAndSet(0))
            .putInt("dns_trackers_blocked", trackers + DnsProxy.trackersBlocked.getAndSet(0))
            .putString("dns_tracker_companies", companiesObj.toString())
            .apply()
    }

    override fun onRevoke() {
        // Called if user revokes VPN from system settings.
        stop()
        super.onRevoke()
    }

    override fun onDestroy() {
        // stop() can run again after onRevoke; the proxy and fd are already null then, so only the
        // stats flush and stop calls repeat.
        stop()
        super.onDestroy()
    }

    private fun buildNotification(internetBlocked: Boolean = false): android.app.Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel(CHANNEL_ID, "Child Guard", NotificationManager.IMPORTANCE_LOW)
            ch.description = "DigiRaksha is protecting your child"
            ch.setShowBadge(false)
            getSystemService(NotificationManager::class.java).createNotificationChannel(ch)
        }
        val stopPi = android.app.PendingIntent.getService(
                this, 0,
                Intent(this, DigiRakshaVpnService::class.java).apply { action = ACTION_STOP },
                android.app.PendingIntent.FLAG_IMMUTABLE
            )
        // Tap-to-open: launch the host app's main activity when the
        // notification is tapped.
        val openIntent = packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent().setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The fallback intent targets only the package when no launch activity exists.
        val openPi = android.app.PendingIntent.getActivity(
            this, 0, openIntent, android.app.PendingIntent.FLAG_IMMUTABLE
        )
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            android.app.Notification.Builder(this, CHANNEL_ID)
        else
            @Suppress("DEPRECATION") android.app.Notification.Builder(this)
        // Monochrome notification glyph (R.drawable.ic_notification).
        val title = if (internetBlocked) "Internet paused by parent" else "Child guard is active"
        val body = if (internetBlocked) "All internet access is blocked on this device"
                   else "DigiRaksha is watching over your child"
        return builder
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setOngoing(true)
            .setContentIntent(openPi)
            .build()
    }

    companion object {
        private const val TAG = "DigiRakshaVPN"
        private const val DNS_ADS_ONLY = "94.140.14.14"   // AdGuard — ads/trackers only
        private const val DNS_FAMILY = "94.140.14.15"    // AdGuard Family — ads/trackers + adult
        private const val VPN_ADDR = "10.111.0.1"
        private const val VPN_ROUTE = "10.111.0.0"
        private const val CHANNEL_ID = "guard_active"
        private const val NOTIF_ID = 9001
        const val ACTION_STOP = "expo.modules.digiraksha.VPN_STOP"
        /**
         * These fields are read and written from different threads, so they are volatile.
         */
        @Volatile var running = false
        @Volatile var activeProxy: DnsProxy? = null
        @Volatile var lastError: String? = null
        /**
         * Does nothing when no proxy is running, and nothing here persists the filter; the next
         * start reads it from preferences.
         */
        fun updateCategoryFilter(cats: AdBlockLists.CategoryFilter) {
            activeProxy?.cats = cats
        }

        fun categoryFilter(catJson: String): AdBlockLists.CategoryFilter {
            // Malformed JSON falls back to an empty object, so every category reads as false
            // through optBoolean's default.
            val catObj = try { org.json.JSONObject(catJson) } catch (e: Exception) { org.json.JSONObject() }
            return AdBlockLists.CategoryFilter(
                gambling  = catObj.optBoolean("gambling"),
                violence  = catObj.optBoolean("violence"),
                gaming    = catObj.optBoolean("gaming"),
                shopping  = catObj.optBoolean("shopping"),
                streaming = catObj.optBoolean("streaming"),
            )
        }
    }
}
