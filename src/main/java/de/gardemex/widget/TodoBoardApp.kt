/*
 * On every process start, creates the notification channel and re-registers the midnight alarm.
 */
package de.gardemex.widget

import android.app.Application

/**
 * Beim App-Start
 *  - Notification-Channel anlegen
 *  - Mitternachts-Alarm anmelden
 */
class TodoBoardApp : Application() {
    override fun onCreate() {
        super.onCreate()
        FcmService.ensureChannel(this)
        MidnightRefresh.scheduleNext(this)
    }
}
