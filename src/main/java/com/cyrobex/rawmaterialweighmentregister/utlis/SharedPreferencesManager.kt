package com.cyrobex.rawmaterialweighmentregister.utlis

import android.content.Context
import android.content.SharedPreferences

/** The app's shared preferences, set up once when the app starts. */
object SharedPreferencesManager {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? = preferences.getString(key, null)
}
