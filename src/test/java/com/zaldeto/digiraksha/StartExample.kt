/*
 * Walks through the module the way the JavaScript app would and prints each answer instead of
 * asserting. It launches MainActivity, gives the module that activity's context and a printing
 * event listener, then calls functions by name. startGuard runs before getLiveTodayMs, so a
 * screen-on stretch can already be open when the time is read.
 */
package com.zaldeto.digiraksha

import expo.modules.digiraksha.DigiRakshaAppsModule
import expo.modules.kotlin.AppContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Future

/**
 * The start: launches MainActivity and, as the JavaScript app would, creates the module, listens to
 * its events and calls a few of its functions by name. Left out of the plain test run; the README
 * gives the command.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("MainActivity launched, theme AppTheme: ${shadowOf(activity).callGetThemeResId() == R.style.AppTheme}")
        // The context and the event listener are set before definition(), so functions that reach
        // the context or send events find both.
        val module = DigiRakshaAppsModule().apply {
            appContext = AppContext(activity.applicationContext, activity)
            eventListener = { name, body -> println("event $name: $body") }
        }
        val functions = module.definition()
        println("module ${functions.name}, events ${functions.eventNames}")
        fun show(name: String, vararg args: Any?) {
            // Async functions answer a Future, and waiting on it gives the value. Plain functions
            // answer the value directly.
            val answer = functions.call(name, *args).let { if (it is Future<*>) it.get() else it }
            println("$name(${args.joinToString()}) -> $answer")
        }
        show("isVpnRunning")
        // The arguments follow the module's order: ads, adult, trackers, category JSON, internet
        // blocked.
        show("startVpn", true, true, false, """{"gambling":true}""", false)
        show("isUrlBlocked", "https://stake.com")
        show("startGuard")
        show("getLiveTodayMs")
        show("getDnsStats")
        show("getVpnError")
        show("fetchRemoteConfig")
    }
}
