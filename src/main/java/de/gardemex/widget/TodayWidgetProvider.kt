/*
 * Draws the today widget from a WidgetData snapshot and keeps its refresh jobs registered.
 * Lifecycle callbacks enqueue an immediate WidgetUpdateWorker run, register a 30-minute periodic
 * job under one unique name and re-arm the midnight alarm. The companion's render method turns the
 * data, the stored widget style and the effective theme into RemoteViews for every given widget
 * id.
 */
package de.gardemex.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

/**
 * AppWidgetProvider für das todo-board Widget.
 * Zeichnet RemoteViews mit Theme-aware Hintergrund, beim Tap
 * öffnen wir die TWA-Hauptapp.
 */
open class TodayWidgetProvider : AppWidgetProvider() {

    /**
     * Repeated calls still leave a single periodic job and a single pending alarm, because of the
     * unique work name and the reused PendingIntent.
     */
    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        WidgetUpdateWorker.enqueueOneShot(context)
        schedulePeriodic(context)
        // Mitternachts-Alarm (neu) anmelden
        MidnightRefresh.scheduleNext(context)
    }

    /**
     * When the first instance is added, this only registers the periodic job; the immediate
     * refresh comes from onUpdate.
     */
    override fun onEnabled(context: Context) {
        schedulePeriodic(context)
    }

    /**
     * Runs after this provider's last instance is removed; the shared WORK_NAME job is kept while
     * WidgetUpdateWorker.anyWidgetsActive still returns true.
     */
    override fun onDisabled(context: Context) {
        if (!WidgetUpdateWorker.anyWidgetsActive(context)) {
            cancelPeriodic(context)
        }
    }

    companion object {
        const val WORK_NAME = "today-widget-refresh"
        const val ACTION_REFRESH = "de.gardemex.widget.REFRESH"

        /**
         * The job runs only with a network connection. With ExistingPeriodicWorkPolicy.UPDATE, a
         * job already enqueued under WORK_NAME is updated in place rather than duplicated.
         */
        fun schedulePeriodic(context: Context) {
            val req = PeriodicWorkRequest.Builder(WidgetUpdateWorker::class.java, 30, TimeUnit.MINUTES)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, req)
        }

        fun cancelPeriodic(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }

        fun render(
            context: Context,
            manager: AppWidgetManager,
            ids: IntArray,
            data: WidgetData?,
            nullHeader: String = "Heute"
        ) {
            // Hintergrund hängt vom Widget-Stil ab: "theme" nutzt den
            // Theme-Hintergrund, sonst den Stil-Hintergrund je Modus.
            val style = TokenStore.getWidgetStyle(context)
            val theme = WidgetTheme.resolveEffective(context, data?.theme)
            // Only the exact string "theme" picks the theme background. "semi", "transparent" or
            // any other stored value goes to styleBgRes together with the theme's mode.
            val bgRes = if (style == TokenStore.WIDGET_STYLE_THEME) {
                WidgetRenderUtil.themeBgRes(context, theme)
            } else {
                WidgetRenderUtil.styleBgRes(context, style, theme.mode)
            }
            // Textfarben aus dem Theme, Fallback je nach Modus.
            val defaultAccent = Color.parseColor("#DEA726")
            // Only mode "light" gives dark fallback text; "dark" or any other mode gives light
            // text. These defaults are passed to parseColorSafe alongside the theme's own values.
            val defaultText = Color.parseColor(if (theme.mode == "light") "#1a1a1a" else "#E8E8E8")
            val defaultMuted = Color.parseColor(if (theme.mode == "light") "#4a4a4a" else "#9A9A9A")
            val accent = WidgetRenderUtil.parseColorSafe(theme.accentColor, defaultAccent)
            val textColor = WidgetRenderUtil.parseColorSafe(theme.text, defaultText)
            val textColorMuted = WidgetRenderUtil.parseColorSafe(theme.textMuted, defaultMuted)

            for (id in ids) {
                // Every id gets a fresh RemoteViews with identical content.
                val views = RemoteViews(context.packageName, R.layout.widget_today)
                views.setInt(R.id.widget_root, "setBackgroundResource", bgRes)
                // Kopfzeile in Akzentfarbe, Aufgaben in Textfarbe, Rest gedämpft.
                views.setTextColor(R.id.widget_header, accent)
                views.setTextColor(R.id.widget_tasks, textColor)
                views.setTextColor(R.id.widget_more, textColorMuted)
                views.setTextColor(R.id.widget_footer, textColorMuted)

                // Null data is checked first, then emptyState is compared with three exact
                // strings. Any other emptyState, including null, falls through to the task list,
                // and every branch sets all four text views.
                if (data == null) {
                    views.setTextViewText(R.id.widget_header, nullHeader)
                    views.setTextViewText(R.id.widget_tasks, "Token in der App setzen")
                    views.setTextViewText(R.id.widget_footer, "")
                    views.setTextViewText(R.id.widget_more, "")
                } else if (data.emptyState == "login-required") {
                    views.setTextViewText(R.id.widget_header, "todo-board")
                    views.setTextViewText(R.id.widget_tasks, "Token ungültig")
                    views.setTextViewText(R.id.widget_footer, "")
                    views.setTextViewText(R.id.widget_more, "")
                } else if (data.emptyState == "no-tasks") {
                    views.setTextViewText(R.id.widget_header, data.dateLabel)
                    views.setTextViewText(R.id.widget_tasks, "Heute nichts zu tun ✨")
                    views.setTextViewText(R.id.widget_footer, "Tippe für neue Aufgabe")
                    views.setTextViewText(R.id.widget_more, "")
                } else if (data.emptyState == "all-done") {
                    views.setTextViewText(R.id.widget_header, data.dateLabel)
                    views.setTextViewText(R.id.widget_tasks, "Alles erledigt 🎉")
                    views.setTextViewText(R.id.widget_footer, data.footerLabel)
                    views.setTextViewText(R.id.widget_more, "")
                } else {
                    views.setTextViewText(R.id.widget_header, data.dateLabel)
                    // One task per line; an empty list yields empty text.
                    val list = data.tasks.joinToString("\n")
                    views.setTextViewText(R.id.widget_tasks, list)
                    views.setTextViewText(R.id.widget_more, data.moreLabel)
                    views.setTextViewText(R.id.widget_footer, data.footerLabel)
                }

                // Tap öffnet die TWA-Hauptapp. Im "no-tasks"-Zustand setzen wir
                // das Extra "addTask" und einen eigenen Request-Code, damit sich
                // die beiden PendingIntents nicht gegenseitig überschreiben.
                val openAppIntent = Intent(context, TwaActivity::class.java).apply {
                    if (data?.emptyState == "no-tasks") {
                        putExtra("addTask", true)
                    }
                }
                // Extras are ignored when the system matches PendingIntents, so the request code
                // (1 for no-tasks, otherwise 0) is what keeps the two apart.
                val pending = PendingIntent.getActivity(
                    context,
                    if (data?.emptyState == "no-tasks") 1 else 0,
                    openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                views.setOnClickPendingIntent(R.id.widget_root, pending)

                // Replaces whatever this widget showed before with the complete new views.
                manager.updateAppWidget(id, views)
            }
        }
    }
}
