/*
 * Keeps the session, server origin, push token, cached theme and widget look settings in one
 * private SharedPreferences file, which each accessor opens on demand. Readers substitute defaults
 * for missing keys. The URL builders join the stored origin and token into endpoint paths and
 * return null when no token is stored. All writes go through apply(), so a value can be read back
 * at once while disk writes happen asynchronously. The origin and override setters normalise their
 * input before storing it.
 */
package de.gardemex.widget

import android.content.Context

/**
 * Token- und Origin-Verwaltung in SharedPreferences.
 * Origin ist überschreibbar.
 */
object TokenStore {
    private const val PREFS = "todo_widget_prefs"
    private const val KEY_TOKEN = "widget_token"
    private const val KEY_TOKEN_ID = "widget_token_id"
    private const val KEY_DISPLAY_NAME = "user_display_name"
    private const val KEY_ORIGIN = "server_origin"
    private const val DEFAULT_ORIGIN = "https://tasks.example"
    private const val KEY_FCM_TOKEN = "fcm_token"
    private const val KEY_RENDERED_OK = "rendered_ok_once"
    private const val KEY_THEME_MODE = "theme_mode"
    private const val KEY_THEME_ACCENT = "theme_accent"
    private const val KEY_THEME_ACCENT_COLOR = "theme_accent_color"
    private const val KEY_THEME_ACCENT_SOFT = "theme_accent_soft"
    private const val KEY_THEME_BG = "theme_bg"
    private const val KEY_THEME_SURFACE = "theme_surface"
    private const val KEY_THEME_TEXT = "theme_text"
    private const val KEY_THEME_TEXT_MUTED = "theme_text_muted"
    /**
     * Set by saveTheme; until it is true, getCachedTheme returns null even if some theme keys
     * exist.
     */
    private const val KEY_THEME_CACHED = "theme_cached"
    private const val KEY_WIDGET_MODE_OVERRIDE = "widget_mode_override"
    private const val KEY_WIDGET_ACCENT_OVERRIDE = "widget_accent_override"
    private const val KEY_WIDGET_STYLE = "widget_style"
    const val OVERRIDE_AUTO = "auto"
    const val MODE_LIGHT = "light"
    const val MODE_DARK = "dark"
    // Stil "theme": Hintergrund folgt dem Theme (Standard).
    const val WIDGET_STYLE_THEME = "theme"
    const val WIDGET_STYLE_SEMI = "semi"
    const val WIDGET_STYLE_TRANSPARENT = "transparent"
    /**
     * The only accents setAccentOverride accepts besides "auto"; getValidAccents exposes them.
     */
    private val VALID_ACCENTS = listOf(
        "gold", "emerald", "teal", "lavender", "contrast"
    )

    /**
     * Returns "theme" when nothing is stored; setWidgetStyle stores any string as given, so other
     * values can come back.
     */
    fun getWidgetStyle(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_WIDGET_STYLE, WIDGET_STYLE_THEME) ?: WIDGET_STYLE_THEME

    fun setWidgetStyle(context: Context, style: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_WIDGET_STYLE, style).apply()
    }

    fun getOrigin(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_ORIGIN, DEFAULT_ORIGIN) ?: DEFAULT_ORIGIN

    fun setOrigin(context: Context, origin: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_ORIGIN, origin.trimEnd('/')).apply()
    }

    /**
     * A stored blank or whitespace-only token reads as null, which makes both URL builders return
     * null.
     */
    fun getToken(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_TOKEN, null)
            ?.takeIf { it.isNotBlank() }

    /**
     * Returns 0 when no id has been stored.
     */
    fun getTokenId(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt(KEY_TOKEN_ID, 0)

    fun getDisplayName(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_DISPLAY_NAME, "") ?: ""

    fun setSession(
        context: Context,
        token: String,
        tokenId: Int,
        displayName: String,
    ) {
        // Token, id and name are written in one edit so they change together; only the token is
        // trimmed.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TOKEN, token.trim())
            .putInt(KEY_TOKEN_ID, tokenId)
            .putString(KEY_DISPLAY_NAME, displayName)
            .apply()
    }

    /**
     * Removes only the three session keys; origin, push token, theme and look settings stay.
     */
    fun clearSession(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_TOKEN)
            .remove(KEY_TOKEN_ID)
            .remove(KEY_DISPLAY_NAME)
            .apply()
    }

    fun buildUrl(context: Context): String? {
        val t = getToken(context) ?: return null
        return "${getOrigin(context)}/api/widget/by-token/$t/today.json"
    }

    fun buildAssignedUrl(context: Context): String? {
        val t = getToken(context) ?: return null
        // Same pattern as buildUrl, but the path ends in assigned.json.
        return "${getOrigin(context)}/api/widget/by-token/$t/assigned.json"
    }

    // ----- FCM -----

    fun getFcmToken(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_FCM_TOKEN, null)
            ?.takeIf { it.isNotBlank() }

    /**
     * Stored untrimmed; a blank value is later read back as null by getFcmToken.
     */
    fun setFcmToken(context: Context, token: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_FCM_TOKEN, token).apply()
    }

    // ----- Hat das Widget je einmal erfolgreich gerendert? -----

    fun hasEverRenderedOk(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_RENDERED_OK, false)

    fun markRenderedOk(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Reads first so a write happens only on the first call; nothing in this object resets the
        // flag.
        if (!prefs.getBoolean(KEY_RENDERED_OK, false)) {
            prefs.edit().putBoolean(KEY_RENDERED_OK, true).apply()
        }
    }

    // ----- Theme / Look -----

    fun saveTheme(context: Context, theme: WidgetTheme) {
        // All eight fields and the cached flag go into one edit, so a reader sees the whole theme
        // or none of it.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_THEME_MODE, theme.mode)
            .putString(KEY_THEME_ACCENT, theme.accent)
            .putString(KEY_THEME_ACCENT_COLOR, theme.accentColor)
            .putString(KEY_THEME_ACCENT_SOFT, theme.accentSoft)
            .putString(KEY_THEME_BG, theme.bg)
            .putString(KEY_THEME_SURFACE, theme.surface)
            .putString(KEY_THEME_TEXT, theme.text)
            .putString(KEY_THEME_TEXT_MUTED, theme.textMuted)
            .putBoolean(KEY_THEME_CACHED, true)
            .apply()
    }

    fun getCachedTheme(context: Context): WidgetTheme? {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!p.getBoolean(KEY_THEME_CACHED, false)) return null
        // Any single missing key falls back to the matching field of WidgetTheme.DEFAULT.
        return WidgetTheme(
            mode = p.getString(KEY_THEME_MODE, WidgetTheme.DEFAULT.mode) ?: WidgetTheme.DEFAULT.mode,
            accent = p.getString(KEY_THEME_ACCENT, WidgetTheme.DEFAULT.accent) ?: WidgetTheme.DEFAULT.accent,
            accentColor = p.getString(KEY_THEME_ACCENT_COLOR, WidgetTheme.DEFAULT.accentColor) ?: WidgetTheme.DEFAULT.accentColor,
            accentSoft = p.getString(KEY_THEME_ACCENT_SOFT, WidgetTheme.DEFAULT.accentSoft) ?: WidgetTheme.DEFAULT.accentSoft,
            bg = p.getString(KEY_THEME_BG, WidgetTheme.DEFAULT.bg) ?: WidgetTheme.DEFAULT.bg,
            surface = p.getString(KEY_THEME_SURFACE, WidgetTheme.DEFAULT.surface) ?: WidgetTheme.DEFAULT.surface,
            text = p.getString(KEY_THEME_TEXT, WidgetTheme.DEFAULT.text) ?: WidgetTheme.DEFAULT.text,
            textMuted = p.getString(KEY_THEME_TEXT_MUTED, WidgetTheme.DEFAULT.textMuted) ?: WidgetTheme.DEFAULT.textMuted,
        )
    }

    // ----- Widget-eigene Look-Overrides -----

    fun getModeOverride(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_WIDGET_MODE_OVERRIDE, OVERRIDE_AUTO) ?: OVERRIDE_AUTO

    fun setModeOverride(context: Context, value: String) {
        // The match is case-sensitive: "Dark" or "" is stored as "auto".
        val v = when (value) { MODE_LIGHT, MODE_DARK, OVERRIDE_AUTO -> value; else -> OVERRIDE_AUTO }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_WIDGET_MODE_OVERRIDE, v).apply()
    }

    fun getAccentOverride(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_WIDGET_ACCENT_OVERRIDE, OVERRIDE_AUTO) ?: OVERRIDE_AUTO

    fun setAccentOverride(context: Context, value: String) {
        // Unknown accents such as "red" are stored as "auto" instead of being rejected.
        val v = if (value == OVERRIDE_AUTO || value in VALID_ACCENTS) value else OVERRIDE_AUTO
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY_WIDGET_ACCENT_OVERRIDE, v).apply()
    }

    /**
     * Returns the internal list through the read-only List type.
     */
    fun getValidAccents(): List<String> = VALID_ACCENTS
}
