/*
 * Gives today's date as dd-MM-yyyy in the default locale, for the entry screen's date line.
 */
package com.cyrobex.rawmaterialweighmentregister.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    fun getCurrentDateFormatted(): String =
        SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
}
