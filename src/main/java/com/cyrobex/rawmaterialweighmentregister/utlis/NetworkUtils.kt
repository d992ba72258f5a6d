/*
 * Reports whether the active network is connected, using the NetworkInfo API.
 */
package com.cyrobex.rawmaterialweighmentregister.utlis

import android.content.Context
import android.net.ConnectivityManager

fun isInternetAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the value is null, which compares false. The activity test clears the
    // network this way to trigger the offline messages.
    return manager.activeNetworkInfo?.isConnected == true
}
