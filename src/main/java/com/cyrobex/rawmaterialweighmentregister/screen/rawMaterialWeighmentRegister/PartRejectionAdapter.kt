package com.cyrobex.rawmaterialweighmentregister.screen.rawMaterialWeighmentRegister

import android.content.Context
import android.widget.ArrayAdapter
import com.cyrobex.rawmaterialweighmentregister.modal.PartRejReason

/** Rows and filtering by each reason's description, as in BoxAdapter. */
class PartRejectionAdapter(context: Context, reasons: List<PartRejReason>) :
    ArrayAdapter<PartRejReason>(context, android.R.layout.simple_dropdown_item_1line, reasons)
