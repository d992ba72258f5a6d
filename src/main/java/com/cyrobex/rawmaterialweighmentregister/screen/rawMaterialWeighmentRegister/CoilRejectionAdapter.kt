package com.cyrobex.rawmaterialweighmentregister.screen.rawMaterialWeighmentRegister

import android.content.Context
import android.widget.ArrayAdapter
import com.cyrobex.rawmaterialweighmentregister.modal.CoilRejReason

/** Rows and filtering by each reason's description, as in BoxAdapter. */
class CoilRejectionAdapter(context: Context, reasons: List<CoilRejReason>) :
    ArrayAdapter<CoilRejReason>(context, android.R.layout.simple_dropdown_item_1line, reasons)
