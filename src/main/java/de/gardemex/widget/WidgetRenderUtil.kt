package de.gardemex.widget

import android.content.Context
import android.graphics.Color

/**
 * Maps theme and style choices to drawable resource ids. Every lookup falls back to a bundled
 * drawable, so a missing resource never yields id 0.
 */
object WidgetRenderUtil {

    /**
     * Resolves the per-theme background drawable for static widget markup. Looks up
     * `widget_bg_<accent>_<mode>` so each (accent × mode) combo can have its own
     * background. Falls back to the default `widget_background` if no such drawable exists.
     */
    fun themeBgRes(context: Context, theme: WidgetTheme): Int {
        // Uses the raw accent and mode strings, e.g. accent "gold" and mode "dark" give
        // "widget_bg_gold_dark".
        val resName = "widget_bg_${theme.accent}_${theme.mode}"
        val id = context.resources.getIdentifier(resName, "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable of that name exists in this package.
        return if (id != 0) id else R.drawable.widget_background
    }

    /**
     * Resolves the widget background for a chosen style:
     *  - `transparent` — drawables `widget_bg_transparent_light/_dark`.
     *  - `semi` — drawables `widget_bg_semi_light/_dark`.
     *  - anything else — the per-theme drawable of the default theme via `themeBgRes`.
     *
     * `mode` `"light"` selects the light variant; any other value selects the dark one.
     * Falls back to `widget_background_semi` if the drawable is missing.
     */
    fun styleBgRes(context: Context, style: String, mode: String): Int {
        // Only the exact string "light" picks the light variant; "auto" or "Light" pick dark.
        val isLight = mode == "light"
        val resName = when (style) {
            "transparent" -> "widget_bg_transparent_${if (isLight) "light" else "dark"}"
            "semi" -> "widget_bg_semi_${if (isLight) "light" else "dark"}"
            // Unknown style: use the default theme's background.
            else -> return themeBgRes(context, WidgetTheme.DEFAULT)
        }
        val id = context.resources.getIdentifier(resName, "drawable", context.packageName)
        // A missing transparent or semi drawable falls back to the semi background, not to
        // widget_background.
        return if (id != 0) id else R.drawable.widget_background_semi
    }

    /**
     * `Color.parseColor` throws on malformed hex. This wrapper returns `fallback`
     * instead of crashing the widget render pass.
     */
    fun parseColorSafe(hex: String, fallback: Int): Int =
        try { Color.parseColor(hex) } catch (_: Exception) { fallback }
}
