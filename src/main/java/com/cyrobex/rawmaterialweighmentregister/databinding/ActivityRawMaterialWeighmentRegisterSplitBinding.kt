/*
 * Looks up each view of the verified coil weight entry layout once, when the binding is built from
 * an inflated root, and exposes them as typed non-null properties. The nested header include is
 * wrapped in its own LayoutHeaderBinding, so its children are found only inside that subtree.
 * Callers get an instance only through inflate and then pass root to the activity as its content
 * view.
 */
package com.cyrobex.rawmaterialweighmentregister.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.cyrobex.rawmaterialweighmentregister.R

/**
 * View binding of activity_raw_material_weighment_register_split.xml, written as the view binding
 * generator would.
 */
class ActivityRawMaterialWeighmentRegisterSplitBinding private constructor(val root: View) {
    /**
     * Wraps the included header view. LayoutHeaderBinding searches only under it, so the header's
     * txt_header and buttons are reached through this property.
     */
    val headerLayout = LayoutHeaderBinding.bind(root.findViewById(R.id.header_layout))
    /**
     * Each property is declared non-null, so a layout that lacks one of these ids makes
     * construction throw instead of leaving a null field. The activity test expects this view to
     * show DateUtils.getCurrentDateFormatted().
     */
    val tvDisplayDate: TextView = root.findViewById(R.id.tv_display_date)
    /**
     * The three AutoCompleteTextView fields get their adapters only once the server's lists
     * arrive. Until then their adapter is null, and StartApp and the activity test poll for that.
     */
    val actvBoxNo: AutoCompleteTextView = root.findViewById(R.id.actv_box_no)
    val autoRejectionCoilReasons: AutoCompleteTextView = root.findViewById(R.id.auto_rejection_coil_reasons)
    val autoRejectionPartReasons: AutoCompleteTextView = root.findViewById(R.id.auto_rejection_part_reasons)
    val edtItemCode: EditText = root.findViewById(R.id.edt_item_code)
    val edtCoilDesc: EditText = root.findViewById(R.id.edt_coil_desc)
    val edtCoilWidth: EditText = root.findViewById(R.id.edt_coil_width)
    val edtCoilThickness: EditText = root.findViewById(R.id.edt_coil_thickness)
    val edtSupplierWeight: EditText = root.findViewById(R.id.edt_supplier_weight)
    val edtBoxStickerWeight: EditText = root.findViewById(R.id.edt_box_sticker_weight)
    val edtNetWeigh: EditText = root.findViewById(R.id.edt_net_weigh)
    val edtTheoreticalLength: EditText = root.findViewById(R.id.edt_theoretical_length)
    val edtFlatBeltWeight: EditText = root.findViewById(R.id.edt_flat_belt_weight)
    val edtPartWeight: EditText = root.findViewById(R.id.edt_part_weight)
    val edtPartLength: EditText = root.findViewById(R.id.edt_part_length)
    val edtPartQuantity: EditText = root.findViewById(R.id.edt_part_quantity)
    val edtTotalLength: EditText = root.findViewById(R.id.edt_total_length)
    val edtRejectionQty: EditText = root.findViewById(R.id.edt_rejection_qty)
    val edtTotalRejectedLength: EditText = root.findViewById(R.id.edt_total_rejected_length)
    val edtEndPieceLength: EditText = root.findViewById(R.id.edt_end_piece_length)
    val edtTotalPartWeight: EditText = root.findViewById(R.id.edt_total_part_weight)
    val edtTotalDiffernce: EditText = root.findViewById(R.id.edt_total_differnce)
    val edtMeplWeight: EditText = root.findViewById(R.id.edt_mepl_weight)
    val edtTotalEndPieceValues: EditText = root.findViewById(R.id.edt_total_end_piece_values)
    val edtTotalEndPieceLength: EditText = root.findViewById(R.id.edt_total_end_piece_length)
    val edtRejectionWeight: EditText = root.findViewById(R.id.edt_rejection_weight)
    /**
     * The activity test expects this layout to become visible once a coil rejection reason is
     * picked and to be gone again once that reason is cleared. txtImpNote carries the picked box's
     * flat belt weight line.
     */
    val lytImpNote: LinearLayout = root.findViewById(R.id.lyt_imp_note)
    val txtImpNote: TextView = root.findViewById(R.id.txt_imp_note)
    val btnProceed: Button = root.findViewById(R.id.btn_proceed)

    companion object {
        // Inflates with no parent and attachToRoot false, so the view comes back detached and the
        // caller must pass root to setContentView.
        fun inflate(inflater: LayoutInflater) = ActivityRawMaterialWeighmentRegisterSplitBinding(
            inflater.inflate(R.layout.activity_raw_material_weighment_register_split, null, false)
        )
    }
}
