package de.gardemex.widget

import android.content.Context
import org.json.JSONObject

/**
 * Widget colour palette for one (accent × mode) combination. The accent string is one of
 * the theme names ("gold", "emerald", etc.); the mode is "light" or "dark". Known
 * combinations are resolved from a fixed lookup.
 */
data class WidgetTheme(
    val mode: String,
    val accent: String,
    val accentColor: String,
    val accentSoft: String,
    val bg: String,
    val surface: String,
    val text: String,
    val textMuted: String,
) {
    companion object {
        /**
         * The outer key is the accent and the inner key is the mode. Each entry's own accent and
         * mode fields match its keys, so a palette hit also resolves the right drawable in
         * themeBgRes.
         */
        private val THEME_COLORS: Map<String, Map<String, WidgetTheme>> = mapOf(
            "gold" to mapOf(
                "dark"  to WidgetTheme("dark",  "gold", "#DEA726", "#F0BE4A", "#2d2d2d", "#424242", "#ffffff", "#cccccc"),
                "light" to WidgetTheme("light", "gold", "#B8891A", "#DEA726", "#efeee9", "#ffffff", "#1a1a1a", "#4a4a4a"),
            ),
            "emerald" to mapOf(
                "dark"  to WidgetTheme("dark",  "emerald", "#2e7d4e", "#66b27e", "#1f2a23", "#2e3c32", "#ffffff", "#cccccc"),
                "light" to WidgetTheme("light", "emerald", "#1e5a36", "#2e7d4e", "#eaf2ed", "#ffffff", "#1a1a1a", "#4a4a4a"),
            ),
            "teal" to mapOf(
                "dark"  to WidgetTheme("dark",  "teal", "#008a8a", "#4dc0c0", "#1f2a2d", "#2e3a3d", "#ffffff", "#cccccc"),
                "light" to WidgetTheme("light", "teal", "#006666", "#008a8a", "#e8f0f2", "#ffffff", "#1a1a1a", "#4a4a4a"),
            ),
            "lavender" to mapOf(
                "dark"  to WidgetTheme("dark",  "lavender", "#8a63b8", "#b591d6", "#28232f", "#3a3145", "#ffffff", "#cccccc"),
                "light" to WidgetTheme("light", "lavender", "#6b4794", "#8a63b8", "#efebf5", "#ffffff", "#1a1a1a", "#4a4a4a"),
            ),
            "contrast" to mapOf(
                "dark"  to WidgetTheme("dark",  "contrast", "#ffd400", "#fff14d", "#000000", "#0a0a0a", "#ffffff", "#f0f0f0"),
                "light" to WidgetTheme("light", "contrast", "#d4ab00", "#ffd400", "#ffffff", "#ffffff", "#000000", "#1a1a1a"),
            ),
        )

        /**
         * Default theme (gold, dark) applied when no theme data is available.
         */
        val DEFAULT = THEME_COLORS["gold"]!!["dark"]!!

        fun fromJson(obj: JSONObject?): WidgetTheme {
            // A null object yields DEFAULT as a whole, not a mix of defaults.
            if (obj == null) return DEFAULT
            // A missing or non-object "colors" gives null, and then every colour comes from
            // DEFAULT. Mode and accent default on their own, so {"mode":"light"} keeps the dark
            // gold colours.
            val colors = obj.optJSONObject("colors")
            return WidgetTheme(
                mode = obj.optString("mode", "dark"),
                accent = obj.optString("accent", "gold"),
                accentColor = colors?.optString("accent", DEFAULT.accentColor) ?: DEFAULT.accentColor,
                accentSoft = colors?.optString("accentSoft", DEFAULT.accentSoft) ?: DEFAULT.accentSoft,
                bg = colors?.optString("bg", DEFAULT.bg) ?: DEFAULT.bg,
                surface = colors?.optString("surface", DEFAULT.surface) ?: DEFAULT.surface,
                text = colors?.optString("text", DEFAULT.text) ?: DEFAULT.text,
                textMuted = colors?.optString("textMuted", DEFAULT.textMuted) ?: DEFAULT.textMuted,
            )
        }

        /**
         * Theme resolution:
         *
         * 1. Base theme: `server` ⇒ `TokenStore` cached theme ⇒ DEFAULT
         * 2. If a `modeOverride` / `accentOverride` is set, overlay those on top of the
         *    base theme. `"auto"` defers to the base value.
         */
        fun resolveEffective(context: Context, server: WidgetTheme?): WidgetTheme {
            // A server theme always wins over the cached one. The cache is only consulted when
            // server is null.
            val base = server ?: TokenStore.getCachedTheme(context) ?: DEFAULT
            val mode = TokenStore.getModeOverride(context)
            val accent = TokenStore.getAccentOverride(context)
            // With no overrides, the base is returned as-is, including any server-supplied colours
            // that are not in the palette.
            if (mode == "auto" && accent == "auto") return base

            // Either override swaps the base colours for a palette entry. For example, a mode
            // override of "light" on a base teal theme gives the fixed teal/light palette.
            val effectiveMode = if (mode == "auto") base.mode else mode
            val effectiveAccent = if (accent == "auto") base.accent else accent

            // Look the overridden (accent, mode) combination up in the fixed palette;
            // if the combo isn't in the lookup, fall back to the base theme unchanged.
            return THEME_COLORS[effectiveAccent]?.get(effectiveMode) ?: base
        }
    }
}
