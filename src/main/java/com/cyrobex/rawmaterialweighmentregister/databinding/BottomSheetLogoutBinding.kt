/*
 * Holds the title, subtitle and two buttons of the logout bottom sheet, each found once from a
 * root inflated without a parent. The caller sets that root as the sheet's content, and the
 * activity test shows either button dismissing the sheet.
 */
package com.cyrobex.rawmaterialweighmentregister.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cyrobex.rawmaterialweighmentregister.R

/** View binding of bottom_sheet_logout.xml, written as the view binding generator would. */
class BottomSheetLogoutBinding private constructor(val root: View) {
    val txtTitle: TextView = root.findViewById(R.id.txt_title)
    val txtSubtitle: TextView = root.findViewById(R.id.txt_subtitle)
    val btnStaySignedIn: Button = root.findViewById(R.id.btn_stay_signed_in)
    val btnCancel: Button = root.findViewById(R.id.btn_cancel)

    companion object {
        // Uses a null parent and attachToRoot false, so the view is returned detached for the
        // sheet to adopt.
        fun inflate(inflater: LayoutInflater) =
            BottomSheetLogoutBinding(inflater.inflate(R.layout.bottom_sheet_logout, null, false))
    }
}
