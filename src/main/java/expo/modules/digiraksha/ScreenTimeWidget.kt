/*
 * Shows whether the guard is on as a home-screen widget, reading the "active" flag from the
 * "digiraksha_guard" shared preferences. Both the regular widget update and the custom broadcast
 * end up in the static updateWidget, which builds the status text and a tap intent that opens the
 * host app.
 */
package expo.modules.digiraksha

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

/**
 * Android home-screen widget: shows guard status.
 *
 * Refreshed on the regular widget update and on the
 * "expo.modules.digiraksha.WIDGET_UPDATE" broadcast. Tapping opens the host app.
 */
class ScreenTimeWidget : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
        ids.forEach { updateWidget(ctx, mgr, it) }
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        super.onReceive(ctx, intent)
        // super.onReceive runs first so the standard widget actions still reach onUpdate. The
        // custom broadcast carries no widget ids, so every placed instance of this widget is
        // looked up and refreshed.
        if (intent.action == "expo.modules.digiraksha.WIDGET_UPDATE") {
            val mgr = AppWidgetManager.getInstance(ctx)
            mgr.getAppWidgetIds(android.content.ComponentName(ctx, ScreenTimeWidget::class.java))
                .forEach { updateWidget(ctx, mgr, it) }
        }
    }

    companion object {
        fun updateWidget(ctx: Context, mgr: AppWidgetManager, widgetId: Int) {
            val prefs    = ctx.getSharedPreferences("digiraksha_guard", Context.MODE_PRIVATE)
            // A missing key reads as false, so the widget shows "Guard Off" until the flag is
            // written.
            val isActive = prefs.getBoolean("active", false)

            val views = RemoteViews(ctx.packageName, R.layout.widget_screen_time)
            views.setTextViewText(
                R.id.widget_status,
                if (isActive) "🛡️ Guard Active" else "⚪ Guard Off"
            )

            // When the package has no launcher activity, a bare intent scoped to the package is
            // used instead.
            val launchIntent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
                ?: Intent().apply { setPackage(ctx.packageName) }
            views.setOnClickPendingIntent(
                R.id.widget_root,
                PendingIntent.getActivity(ctx, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE)
            )
            mgr.updateAppWidget(widgetId, views)
        }
    }
}
