/*
 * Drives DigiRakshaAppsModule through its definition the way the JavaScript side would. Each test
 * builds a fresh activity, module, event list and preferences handle, because JUnit creates a new
 * instance per test. Robolectric shadows stand in for VPN consent, started services, widgets and
 * broadcasts. Tests idle the main looper before checking anything delivered there. The remaining
 * tests cover the OTP event, starting the VPN, the guard and its widget, URL checks, crash
 * reports, and remote config with and without a reachable server.
 */
package expo.modules.digiraksha

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import com.zaldeto.digiraksha.MainActivity
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowVpnService
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Future

@RunWith(RobolectricTestRunner::class)
class DigiRakshaAppsModuleTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = activity.application
    private val events = mutableListOf<Pair<String, Map<String, Any?>?>>()
    private val module = DigiRakshaAppsModule().apply {
        appContext = AppContext(app, activity)
        // Each event is recorded as a name and body pair, in arrival order.
        eventListener = { name, body -> events += name to body }
    }
    private val functions = module.definition()
    private val prefs = app.getSharedPreferences("digiraksha_guard", Context.MODE_PRIVATE)

    private fun call(name: String, vararg args: Any?) = functions.call(name, *args)
    /**
     * AsyncFunction calls answer a Future, and get blocks until the work is done.
     */
    private fun callAsync(name: String, vararg args: Any?) = (call(name, *args) as Future<*>).get()

    /**
     * Sends the extras Play services would put in the broadcast: a SUCCESS status and the message.
     * Idling the main looper then runs the receiver.
     */
    private fun sms(message: String) {
        val extras = Bundle().apply {
            putParcelable(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            putString(SmsRetriever.EXTRA_SMS_MESSAGE, message)
        }
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun oneTimeCodeFromTheSmsIsSentAsAnEventAndTheReceiverUnregisters() {
        // The test sends the broadcast in Play services' place, so it holds Play services' permission.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        // A second request, as for a resent code, replaces the first receiver: the code comes once.
        call("startSmsRetriever")
        call("startSmsRetriever")
        // A five-digit code brings no event, and the receiver stays registered.
        sms("Your code is 12345 for sign-in")
        assertTrue(events.isEmpty())
        assertNotNull(module.smsRetrieverReceiver)

        // A six-digit code gives exactly one event, with the code under "otp". It also unregisters
        // the receiver and clears the field.
        sms("Your code is 123456 for sign-in")
        assertEquals(listOf("onOtpReceived" to mapOf("otp" to "123456")), events)
        assertNull(module.smsRetrieverReceiver)
        // One event and no receiver left show that the second request replaced the first receiver.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is SmsRetrieverReceiver })
    }

    @Test
    fun startVpnAsksForConsentFirstThenStartsTheServiceWithTheStoredSettings() {
        // prepare now answers an Intent, so consent counts as missing.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.SETUP"))
        assertEquals(false, callAsync("startVpn", true, false, true, """{"gambling":true}""", false))
        // The consent screen is started through runOnUiThread. Idling runs that step before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3840, shadowOf(activity).nextStartedActivityForResult.requestCode)

        ShadowVpnService.setPrepareResult(null)
        // Once prepare answers null, the service starts and the call answers true.
        assertEquals(true, callAsync("startVpn", true, false, true, """{"gambling":true}""", false))
        assertEquals(DigiRakshaVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The third argument is trackers (true) and the second is adult (false).
        assertTrue(prefs.getBoolean("block_trackers", false))
        assertFalse(prefs.getBoolean("block_adult", true))
        assertEquals("""{"gambling":true}""", prefs.getString("category_filter_json", null))
    }

    @Test
    fun startAndStopGuardRunTheServicesAndTheWidgetFollows() {
        val widgets = AppWidgetManager.getInstance(app)
        // Two widgets, to show that every placed widget redraws, not just one.
        val ids = shadowOf(widgets).createWidgets(ScreenTimeWidget::class.java, R.layout.widget_screen_time, 2)
        fun statuses() = ids.map { shadowOf(widgets).getViewFor(it).findViewById<TextView>(R.id.widget_status).text.toString() }
        // Both read "Guard Off" before "active" has ever been stored.
        assertEquals(listOf("⚪ Guard Off", "⚪ Guard Off"), statuses())

        call("startGuard")
        // Idling delivers the widget broadcast, so the next check sees the redraw.
        shadowOf(Looper.getMainLooper()).idle()
        val started = listOf(shadowOf(app).nextStartedService, shadowOf(app).nextStartedService).map { it.component!!.className }
        // The keepalive starts before the guard service.
        assertEquals(listOf(GuardKeepaliveService::class.java.name, DigiRakshaGuardService::class.java.name), started)
        assertEquals(listOf("🛡️ Guard Active", "🛡️ Guard Active"), statuses())

        call("stopGuard")
        shadowOf(Looper.getMainLooper()).idle()
        val stopped = listOf(shadowOf(app).nextStoppedService, shadowOf(app).nextStoppedService).map { it.component!!.className }
        // Stopping hits the same two services in the same order.
        assertEquals(started, stopped)
        assertEquals(listOf("⚪ Guard Off", "⚪ Guard Off"), statuses())

        shadowOf(widgets).getViewFor(ids[0]).findViewById<android.view.View>(R.id.widget_root).performClick()
        // A tap on a widget opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun isUrlBlockedFollowsTheStoredFilter() {
        // Adult off and gambling on. isUrlBlocked reads both from preferences on every call.
        prefs.edit().putBoolean("block_adult", false).putString("category_filter_json", """{"gambling":true}""").commit()
        assertEquals(true, call("isUrlBlocked", "https://www.stake.com/casino"))
        // The adult host passes because block_adult is false.
        assertEquals(false, call("isUrlBlocked", "pornhub.com"))
    }

    @Test
    fun recordCrashKeepsTheMessageAndAStackCutTo8000() {
        val reports = FirebaseCrashlytics.getInstance().reports
        // A 9000-character stack is cut to 8000 characters in the js_stack key. The message is
        // kept as the exception message.
        call("recordCrash", "boom", "s".repeat(9000))
        assertEquals("boom", reports.last().exception.message)
        assertEquals(8000, reports.last().customKeys["js_stack"]!!.length)
        // A report without a stack does not carry the earlier report's stack.
        call("recordCrash", "again", "  ")
        assertEquals("", reports.last().customKeys["js_stack"])
    }

    @Test
    fun fetchRemoteConfigReturnsServedValuesThenTheActiveOnesWhenTheFetchFails() {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/config") { exchange ->
            val body = """{"min_version":"2.1","otp_enabled":true}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // This property sends the remote config fetch to the local server.
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, "http://127.0.0.1:${server.address.port}/config")
        val served = mapOf("min_version" to "2.1", "otp_enabled" to "true")
        try {
            // Values come back as strings, so JSON true arrives as "true".
            assertEquals(served, callAsync("fetchRemoteConfig"))
        } finally {
            server.stop(0)
        }
        // The server is down, and two hours later another fetch is due and fails. The call then
        // answers the values activated from the first fetch.
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
        assertEquals(served, callAsync("fetchRemoteConfig"))
        System.clearProperty(FirebaseRemoteConfig.URL_PROPERTY)
    }
}
