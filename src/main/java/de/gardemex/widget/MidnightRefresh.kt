/*
 * Schedules one wake-up broadcast to MidnightAlarmReceiver a few seconds after the next local
 * midnight. scheduleNext computes the time, builds the PendingIntent and hands both to
 * AlarmManager. Every call uses the same request code and action, so a repeated call replaces the
 * pending alarm instead of adding a second one.
 */
package de.gardemex.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import java.util.Calendar

/**
 * Wird vom AppWidgetProvider und beim App-Start verwendet,
 * um den Mitternachts-Trigger anzumelden.
 *
 * Wir nutzen setAndAllowWhileIdle (Doze-resistent,
 * keine Exactness-Permission nötig).
 */
object MidnightRefresh {

    private const val REQUEST_CODE = 4711

    fun scheduleNext(context: Context) {
        // Returns without scheduling anything when the alarm service is unavailable.
        val mgr = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val pending = buildPendingIntent(context)
        mgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextMidnightMillis(), pending)
    }

    /** Nächste Mitternacht + 5 Sekunden Puffer. */
    private fun nextMidnightMillis(): Long {
        val cal = Calendar.getInstance()
        // Moving forward a day and then zeroing the time gives tomorrow's start. For example,
        // 23:59:50 on day N becomes 00:00:05 on day N+1, and 00:00:01 on day N also becomes
        // 00:00:05 on day N+1.
        cal.add(Calendar.DAY_OF_YEAR, 1)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 5)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    private fun buildPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, MidnightAlarmReceiver::class.java)
            .setAction(ACTION_MIDNIGHT)
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    const val ACTION_MIDNIGHT = "de.gardemex.widget.MIDNIGHT_REFRESH"
}
