/*
 * Sets up the shared preferences store once, when the app process starts.
 */
package com.cyrobex.rawmaterialweighmentregister

import android.app.Application
import com.cyrobex.rawmaterialweighmentregister.utlis.SharedPreferencesManager

class WeighmentApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs before any activity starts, so later getString calls find preferences set.
        SharedPreferencesManager.init(this)
    }
}
