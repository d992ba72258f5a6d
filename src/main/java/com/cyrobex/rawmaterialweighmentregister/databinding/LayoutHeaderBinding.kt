/*
 * Wraps an already inflated header include and looks up its title text and three buttons once, so
 * a screen binding can expose them as one object.
 */
package com.cyrobex.rawmaterialweighmentregister.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cyrobex.rawmaterialweighmentregister.R

/** View binding of layout_header.xml, written as the view binding generator would. */
class LayoutHeaderBinding private constructor(val root: View) {
    val txtHeader: TextView = root.findViewById(R.id.txt_header)
    val btnDefaultBack: Button = root.findViewById(R.id.btn_default_back)
    val btnHeaderHelp: Button = root.findViewById(R.id.btn_header_help)
    val btnHeaderAction: Button = root.findViewById(R.id.btn_header_action)

    companion object {
        // Binds instead of inflating because the header view already exists inside the parent
        // layout. root must be that include's view, or the non-null lookups throw.
        fun bind(root: View) = LayoutHeaderBinding(root)
    }
}
