/*
 * Robolectric checks on MainActivity. It launches with AppTheme and a root view tagged "main". A
 * back press finishes it on the SDK the run uses, but does not finish it when SDK_INT reads 30.
 */
package com.zaldeto.digiraksha

import android.os.Build
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchesWithAppThemeAndTheMainRootView() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.style.AppTheme, shadowOf(activity).callGetThemeResId())
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertEquals("main", content.getChildAt(0).tag)
    }

    @Test
    fun backFinishesOnNewAndroidButMovesTheTaskBackOnApi30() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // SDK_INT is a static field, so this change holds for the whole JVM until it is set back.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            val old = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            old.onBackPressed()
            assertFalse(old.isFinishing)
        } finally {
            // Set back in finally, so a failed assertion does not leave later tests on level 30.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
