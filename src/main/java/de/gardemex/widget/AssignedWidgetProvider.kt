package de.gardemex.widget

import android.appwidget.AppWidgetManager
import android.content.Context

/**
 * AppWidgetProvider für das Widget "Zugeteilt": die dem User zugeteilten Aufgaben aus
 * assigned.json. Updates, periodische Arbeit und Mitternachts-Alarm laufen wie beim
 * Heute-Widget, dessen Callbacks es erbt.
 */
class AssignedWidgetProvider : TodayWidgetProvider() {

    companion object {
        /**
         * The two widgets differ only in what the server sends and in the header shown before a
         * token is set, so the Today widget's render draws this one too.
         */
        fun render(
            context: Context,
            manager: AppWidgetManager,
            ids: IntArray,
            data: WidgetData?
        ) = TodayWidgetProvider.render(context, manager, ids, data, nullHeader = "Zugeteilt")
    }
}
