package com.cyrobex.rawmaterialweighmentregister.screen.rawMaterialWeighmentRegister

import android.content.Context
import android.widget.ArrayAdapter
import com.cyrobex.rawmaterialweighmentregister.modal.PendingBox

/**
 * Rows show each box's toString (box number, then description); ArrayAdapter's filter narrows
 * them by that text, and getItem reads the narrowed list.
 */
class BoxAdapter(context: Context, boxes: List<PendingBox>) :
    ArrayAdapter<PendingBox>(context, android.R.layout.simple_dropdown_item_1line, boxes)
