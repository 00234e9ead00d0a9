/*
 * When the midnight alarm fires, requests one widget refresh and then schedules the next midnight
 * alarm.
 */
package de.gardemex.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MidnightAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        WidgetUpdateWorker.enqueueOneShot(context)
        MidnightRefresh.scheduleNext(context)
    }
}
