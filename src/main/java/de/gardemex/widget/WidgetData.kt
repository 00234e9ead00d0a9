/*
 * Holds the date label, task texts, labels, open count and theme the widget shows, and builds them
 * from a JSON string in fromJson. Each field is read with a default, so a missing key gives an
 * empty string or zero instead of an error. Only text that is not a JSON object throws, from the
 * JSONObject constructor. The theme object goes to WidgetTheme.fromJson and may be null there.
 */
package de.gardemex.widget

import org.json.JSONObject

/**
 * Daten für die Anzeige im Widget.
 */
data class WidgetData(
    val dateLabel: String,
    val tasks: List<String>,
    val moreLabel: String,
    val footerLabel: String,
    val emptyState: String?,
    val openCount: Int,
    val theme: WidgetTheme,
) {
    companion object {

        /**
         * Parst den JSON-String mit den Widget-Daten.
         */
        fun fromJson(jsonString: String): WidgetData {
            val json = JSONObject(jsonString)

            val tasksArray = json.optJSONArray("tasks")
            val tasksList = mutableListOf<String>()
            if (tasksArray != null) {
                for (i in 0 until tasksArray.length()) {
                    // Entries that are not objects are skipped, so tasks can be shorter than the
                    // array; an object without "content" adds an empty string.
                    val obj = tasksArray.optJSONObject(i) ?: continue
                    tasksList.add(obj.optString("content", ""))
                }
            }

            // emptyState is null for a missing key, a JSON null or an empty string, since isNull
            // also returns true for a missing key.
            return WidgetData(
                dateLabel = json.optString("dateLabel", ""),
                tasks = tasksList,
                moreLabel = json.optString("moreLabel", ""),
                footerLabel = json.optString("footerLabel", ""),
                emptyState = if (json.isNull("emptyState")) null
                else json.optString("emptyState", "").takeIf { it.isNotEmpty() },
                openCount = json.optInt("openCount", 0),
                theme = WidgetTheme.fromJson(json.optJSONObject("theme")),
            )
        }
    }
}
