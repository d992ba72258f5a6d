/*
 * Screen for entering a verified coil weighment: the user picks a box from a dropdown filled by
 * the view model, then fills in coil and part measurements, optional rejection details and a
 * status, and submits the record. Text watchers derive total length, total part weight, rejected
 * length and theoretical length as fields change. End-piece lengths are added one at a time to
 * amountList, whose sum feeds the difference length. On Proceed the click handler runs its checks
 * in order, then prepareData reads every field into a CoilData and submitWeighment passes it to
 * the view model. The view model's success and error LiveData hide the loader and show a dialog.
 * Shared state such as lStrBoxno, flatBeltWeight, status, the reason ids and amountList is set by
 * the selection listeners and must be in place before Proceed is pressed.
 */
package com.cyrobex.rawmaterialweighmentregister.screen.rawMaterialWeighmentRegister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Spinner
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.GsonBuilder
import com.cyrobex.rawmaterialweighmentregister.R
import com.cyrobex.rawmaterialweighmentregister.databinding.ActivityRawMaterialWeighmentRegisterSplitBinding
import com.cyrobex.rawmaterialweighmentregister.databinding.BottomSheetLogoutBinding
import com.cyrobex.rawmaterialweighmentregister.modal.CoilData
import com.cyrobex.rawmaterialweighmentregister.screen.main.MainActivity
import com.cyrobex.rawmaterialweighmentregister.userRepository.UserRepository
import com.cyrobex.rawmaterialweighmentregister.util.DateUtils
import com.cyrobex.rawmaterialweighmentregister.utlis.DeviceUtils
import com.cyrobex.rawmaterialweighmentregister.utlis.LottieLoader
import com.cyrobex.rawmaterialweighmentregister.utlis.SharedPreferencesManager
import com.cyrobex.rawmaterialweighmentregister.utlis.isInternetAvailable
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import timber.log.Timber

class VerifiedCoilWeightEntryActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRawMaterialWeighmentRegisterSplitBinding

    /**
     * Assigned only when the view model delivers a non-empty box list; the box item click handler
     * reads it, so selection works only after that.
     */
    private lateinit var adapter: BoxAdapter
    private lateinit var coiladapter: CoilRejectionAdapter
    private lateinit var partadapter: PartRejectionAdapter
    /**
     * Status code from the approval spinner (A, R, F or H); it stays empty until the spinner
     * reports a selection, and an empty value makes Proceed return without any message.
     */
    var status = ""
    /**
     * PKId of the part rejection reason last picked from the dropdown, with partReasonDesc holding
     * its text; both stay at 0 and empty until a pick, and clearFields leaves them as they are.
     */
    var partRejReasonId = 0
    var partReasonDesc = ""
    /**
     * PKId and text of the coil rejection reason last picked; Proceed compares the typed reason
     * with coilReasonDesc, and the id is sent in CoilData.
     */
    var coilRejReasonId = 0
    var coilReasonDesc = ""
    private lateinit var autocompletetextView: AutoCompleteTextView
    private lateinit var lottieLoader: LottieLoader
    /**
     * Created lazily on first access, through a factory that wraps a UserRepository bound to this
     * activity.
     */
    private val viewModel: RawMaterialViewModel by viewModels {
        RawMaterialModeViewModelFactory(
            UserRepository(this),
        )
    }

    /**
     * Box number of the last box chosen from the dropdown; Proceed accepts the typed box only when
     * it equals this value, so a box number typed without picking it is refused.
     */
    private var lStrBoxno: String = ""
    /**
     * Site id copied from the chosen box.
     */
    private var siteId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must be inflated before initializeComponents and the listeners below, since
        // they all reach views through it.
        binding = ActivityRawMaterialWeighmentRegisterSplitBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // observeViewModel registers the submission result observers before any request can be
        // made.
        initializeComponents()
        observeViewModel()

        // Showing the dropdown on touch lists every box without typing; returning false leaves the
        // touch to the view, so focus and the cursor still work.
        binding.actvBoxNo.setOnTouchListener { v, event ->
            binding.actvBoxNo.showDropDown()
            false
        }

        binding.autoRejectionCoilReasons.setOnTouchListener { v, event ->
            binding.autoRejectionCoilReasons.showDropDown()
            false
        }

        binding.autoRejectionPartReasons.setOnTouchListener { v, event ->
            binding.autoRejectionPartReasons.showDropDown()
            false
        }
        // A delete key-down event in the box field wipes the whole form through clearFields, not
        // just one character; returning false still lets the view handle the key.
        binding.actvBoxNo.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                clearFields()
            }
            false
        }
        // Deleting in either reason field also clears the entire form, since clearFields resets
        // every field and not just this one.
        binding.autoRejectionCoilReasons.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                clearFields()
            }
            false
        }
        binding.autoRejectionPartReasons.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                clearFields()
            }
            false
        }

        // Setting this listener again further down replaces this one, so the later handler is the
        // one that runs on selection.
        binding.actvBoxNo.setOnItemClickListener { parent, view, position, id ->
            val selectedItem = adapter.getItem(position)

            selectedItem?.let { binding.actvBoxNo.setText(it.boxNo) }

            binding.actvBoxNo.setSelection(binding.actvBoxNo.text.length)

            selectedItem?.let {
                Toast.makeText(
                    this,
                    "Selected: ${it.boxNo} - ${it.itemDesc}",
                    Toast.LENGTH_SHORT
                ).show()
            }
            clearFields()
        }


        // Storing both PKId and reasonDesc lets Proceed check later that the text still equals the
        // picked reason; the note about the Flat Belt Weight limit appears only once a reason is
        // picked.
        binding.autoRejectionCoilReasons.setOnItemClickListener { parent, view, position, id ->
            val selectedItem = coiladapter.getItem(position)

            if (selectedItem != null) {
                coilRejReasonId = selectedItem.PKId
                coilReasonDesc = selectedItem.reasonDesc

                binding.autoRejectionCoilReasons.setText(selectedItem.reasonDesc)
                binding.autoRejectionCoilReasons.setSelection(binding.autoRejectionCoilReasons.text.length)

                binding.lytImpNote.visibility = View.VISIBLE

            } else {
                binding.lytImpNote.visibility = View.GONE
            }

        }

        // When the coil reason text becomes blank, the rejection weight is cleared and the note
        // hidden, so a weight does not stay without a reason; clearFields triggers this too.
        binding.autoRejectionCoilReasons.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s?.toString()?.trim().isNullOrEmpty()) {
                    binding.edtRejectionWeight.setText("")
                    binding.lytImpNote.visibility = View.GONE
                }
            }
        })



        // Same pattern as the coil reasons: the stored description is compared with the field text
        // on Proceed.
        binding.autoRejectionPartReasons.setOnItemClickListener { parent, view, position, id ->
            val selectedItem = partadapter.getItem(position)

            if (selectedItem != null) {
                partRejReasonId = selectedItem.PKId
                partReasonDesc = selectedItem.reasonDesc
                binding.autoRejectionPartReasons.setText(selectedItem.reasonDesc)
                binding.autoRejectionPartReasons.setSelection(binding.autoRejectionPartReasons.text.length)
            }

        }

        //  Listen for Part Length & Quantity Changes to Update Total Length
        binding.edtPartLength.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // A change to either part length or quantity recomputes total length, and that call in
            // turn recomputes total part weight.
            override fun afterTextChanged(s: Editable?) {
                calculatedTotallenght()
            }
        })

        binding.edtPartQuantity.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                calculatedTotallenght()
            }
        })

        // Total part weight depends only on quantity and weight, so a weight change recomputes it
        // directly.
        binding.edtPartWeight.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                calculatedTotalPartWeight()
            }
        })


        // Listen for Rejection Quantity Changes to Update Total Rejected Length
        binding.edtRejectionQty.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Only rejection quantity is watched here, so changing part length afterwards does not
            // update total rejected length until the quantity is edited again.
            override fun afterTextChanged(s: Editable?) {
                calculatedRejectionLength()

            }
        })

        // Theoretical length is recomputed only when thickness changes; edits to width or supplier
        // weight alone leave the shown value as it was.
        binding.edtCoilThickness.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                calculateTheoreticalLength()
            }

        })

        // The three master lists are requested once, at creation, and only when a connection is
        // available; without one only a toast is shown and no request is made.
        if (isInternetAvailable(this))
        {
            viewModel.fetchMasterBoxes()
            viewModel.fetchPartRejectionReasons()
            viewModel.fetchCoilRejectionReasons()
        } else
        {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
        }

        // Only a non-empty list replaces the dropdown's adapter; an empty one is just logged.
        viewModel.pendingBoxes.observe(this) { pendingBoxes ->
            Timber.d("Observed API Data: $pendingBoxes")
            if (pendingBoxes!!.isNotEmpty()) {
                adapter = BoxAdapter(this, pendingBoxes)
                binding.actvBoxNo.setAdapter(adapter)
            } else {
                Timber.d("No pending boxes available.")
            }
        }

        viewModel.coilRejectionReasons.observe(this) { coilRejectionReasons ->
            Timber.d("Observed API Data: $coilRejectionReasons")
            if (coilRejectionReasons!!.isNotEmpty()) {
                coiladapter = CoilRejectionAdapter(this, coilRejectionReasons)
                binding.autoRejectionCoilReasons.setAdapter(coiladapter)
            } else {
                Timber.d("No pending boxes available.")
            }
        }

        viewModel.partRejectionReasons.observe(this) { partRejectionReasons ->
            Timber.d("Observed API Data: $partRejectionReasons")
            if (partRejectionReasons!!.isNotEmpty()) {
                partadapter = PartRejectionAdapter(this, partRejectionReasons)
                binding.autoRejectionPartReasons.setAdapter(partadapter)
            } else {
                Timber.d("No pending boxes available.")
            }
        }


        // LiveData allows several observers, so together with the one in observeViewModel an error
        // shows both this toast and an error dialog.
        viewModel.errorMessage.observe(this) { error ->
            Timber.e("Observed API Error: $error")
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }

        // Handle selected item when clicking an option
        binding.actvBoxNo.setOnItemClickListener { parent, view, position, id ->
            val selectedItem = adapter.getItem(position)  // Get selected item

            selectedItem?.let { binding.actvBoxNo.setText(it.boxNo) }

            selectedItem?.let {
                Toast.makeText(
                    this,
                    "Selected: ${it.boxNo} - ${it.itemDesc}",
                    Toast.LENGTH_SHORT
                ).show()
            }

            // clearFields runs before the autofill so the fresh values survive it. It also empties
            // actvBoxNo, which is why the box number is set again below, and it empties the coil
            // reason, whose watcher then clears rejection weight.
            clearFields()
            // Autofill the EditText & TextView fields
            selectedItem?.let { item ->
                lStrBoxno = ""
                siteId = item.siteId
                lStrBoxno = item.boxNo
                binding.actvBoxNo.setText(item.boxNo)
                binding.edtItemCode.setText(item.itemCode)
                binding.edtCoilDesc.setText(item.itemDesc)
                // flatBeltWeight becomes the upper bound for rejection weight, checked on Proceed.
                flatBeltWeight = item.flatBeltWeight
                binding.txtImpNote.setText("Note: The rejection weight should always be less than or equal to the Flat Belt Weight : ${flatBeltWeight}")

                // Supplier weight shows balAltQty, which calculateTheoreticalLength later reads as
                // the net weight.
                binding.edtSupplierWeight.setText(item.balAltQty.toString())

                // Box sticker weight is balQty times convRatio, shown with at most four decimals
                // and no trailing zeros; for example 10 × 0.12345678 = 1.2345678 shows as 1.2346,
                // and 12.5 × 0.08 shows as 1.
                val factor = item.balQty * item.convRatio
                val df = DecimalFormat("#.####")
                val formattedFactor = df.format(factor)
                binding.edtBoxStickerWeight.setText(formattedFactor)

                binding.actvBoxNo.setSelection(binding.actvBoxNo.text.length)

            }
        }

        // These repeat the touch and key listeners set above and replace them with the same
        // behaviour.
        binding.actvBoxNo.setOnTouchListener { v, event ->
            binding.actvBoxNo.showDropDown()
            false
        }

        binding.actvBoxNo.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                clearFields()
            }
            false
        }

        //<editor-fold desc="Weight Register">
        binding.btnProceed.setOnClickListener {
            // Each check shows a message and stops on failure, in this order: box entered and
            // equal to the selected box, required numeric fields, connection, end-piece total,
            // rejection weight paired with a coil reason, weight within the Flat Belt Weight, then
            // the status-specific reason rules.
            val boxInput = binding.actvBoxNo.text.toString().trim()
            // This reads the summed end-piece total, which is filled only after at least one end
            // piece has been added with the end drawable.
            val endPieceLength = binding.edtTotalEndPieceLength.text.toString().trim()
            val coilReasonInput = binding.autoRejectionCoilReasons.text.toString().trim()
            val partReasonInput = binding.autoRejectionPartReasons.text.toString().trim()
            val rejectedLength = binding.edtTotalRejectedLength.text.toString().trim()

            val rejWeightStr = binding.edtRejectionWeight.text?.toString()?.trim()
            // A non-numeric weight becomes 0.0, which skips the Flat Belt Weight check below while
            // still counting as entered for the pairing checks.
            val rejectionWeight = rejWeightStr?.toDoubleOrNull() ?: 0.0

            if (boxInput.isEmpty()) {
                Toast.makeText(this, "Please enter the Box Number!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (boxInput != lStrBoxno) {
                Toast.makeText(
                    this,
                    "Invalid Box Number! Please enter a valid one.",
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            if (!validateInputs()) {
                return@setOnClickListener
            }

            if (!isInternetAvailable(this)) {
                Toast.makeText(
                    this,
                    "No internet connection. Please check your network!",
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            if (endPieceLength.isEmpty()) {
                Toast.makeText(this, "Please enter the End Piece Length!", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            // Rejection weight and coil reason must be given together; either one on its own is
            // refused by this check or the next.
            if (coilReasonInput.isNotEmpty() && rejWeightStr.isNullOrEmpty()) {
                binding.edtRejectionWeight.error = "Please enter rejection weight"
                Toast.makeText(this, "Please enter rejection weight", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!rejWeightStr.isNullOrEmpty() && coilReasonInput.isEmpty()) {
                binding.autoRejectionCoilReasons.error = "Please select rejection reason"
                Toast.makeText(this, "Please select rejection reason", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Example: with flatBeltWeight 25.0, a weight of 30 is refused and a weight of 25 is
            // accepted.
            if (!rejWeightStr.isNullOrEmpty() && rejectionWeight > 0.0 && rejectionWeight > flatBeltWeight) {
                binding.edtRejectionWeight.error =
                    "Rejection weight must be ≤ Flat Belt Weight ($flatBeltWeight KG)"
                Toast.makeText(
                    this,
                    "Rejection weight must be ≤ Flat Belt Weight ($flatBeltWeight KG)",
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            // R requires a coil reason picked from the list, plus a part reason when a rejected
            // length exists. A, F and H need only the part reason rule. Any other status,
            // including empty, stops without a message.
            when (status) {
                "R" -> {
                    if (coilReasonInput.isEmpty()) {
                        Toast.makeText(
                            this,
                            "Please enter the Rejection Coil Reason!",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    } else if (coilReasonInput != coilReasonDesc) {
                        Toast.makeText(
                            this,
                            "Invalid Rejection Coil Reason! Please enter a valid one.",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    } else if (coilRejReasonId < 0) {
                        Toast.makeText(
                            this,
                            "Please select a valid Rejection Coil Reason!",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    }

                    // A part reason is required only when total rejected length has a value, which
                    // happens once both a rejection quantity and a part length are entered.
                    if (rejectedLength.isNotEmpty()) {
                        when {
                            partReasonInput.isEmpty() -> {
                                Toast.makeText(
                                    this,
                                    "Please enter the Part Rejection Reason!",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            partReasonInput != partReasonDesc -> {
                                Toast.makeText(
                                    this,
                                    "Invalid Part Rejection Reason! Please enter a valid one.",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            partRejReasonId < 0 -> {
                                Toast.makeText(
                                    this,
                                    "Please select a valid Part Rejection Reason!",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }
                        }
                    }

                    // The R branch submits here and returns, so it never reaches the shared
                    // submission below.
                    if (isInternetAvailable(this)) {
                        lottieLoader.show()
                        prepareData()
                    } else {
                        lottieLoader.hide()
                        Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
                    }
                    return@setOnClickListener
                }

                "A", "F", "H" -> {
                    // Same part reason rule as for R, after which control falls through to the
                    // shared submission.
                    if (rejectedLength.isNotEmpty()) {
                        when {
                            partReasonInput.isEmpty() -> {
                                Toast.makeText(
                                    this,
                                    "Please enter the Part Rejection Reason!",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            partReasonInput != partReasonDesc -> {
                                Toast.makeText(
                                    this,
                                    "Invalid Part Rejection Reason! Please enter a valid one.",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }

                            partRejReasonId < 0 -> {
                                Toast.makeText(
                                    this,
                                    "Please select a valid Part Rejection Reason!",
                                    Toast.LENGTH_SHORT
                                ).show()
                                return@setOnClickListener
                            }
                        }
                    }
                }

                else -> return@setOnClickListener
            }

            // The loader shown here is hidden by the success or error observer in
            // observeViewModel.
            if (isInternetAvailable(this)) {
                lottieLoader.show()
                prepareData()
            } else {
                lottieLoader.hide()
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
            }
        }
        //</editor-fold>


        //<editor-fold desc="For All Fields Process">
        binding.edtEndPieceLength.setOnTouchListener { _, event ->
            val drawableEnd = binding.edtEndPieceLength.compoundDrawablesRelative[2]
            // Index 2 of the relative drawables is the end drawable. Returning true consumes
            // touches over it so they only add the amount, once, when the finger lifts.
            if (event.rawX >= (binding.edtEndPieceLength.right - drawableEnd.bounds.width())) {
                if (event.action == MotionEvent.ACTION_UP) addAmount()
                true // Handled
            } else {
                // Touches elsewhere return false, so the field keeps its normal editing.
                false
            }
        }
        //</editor-fold>


        //<editor-fold desc="Spinner Wise Process">
        val spinnerItems = mapOf(
            "Accept" to "A",
            "Reject" to "R",
            "Finish" to "F",
            "On Hold" to "H"
        )

        // Labels are shown in the map's insertion order, so Accept is at position 0; the listener
        // maps each label back to its code.
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            spinnerItems.keys.toList()
        )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val spinner = findViewById<Spinner>(R.id.spn_approval_status)
        spinner.adapter = adapter

        // Maps the selected label to its status code
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedKey = parent?.getItemAtPosition(position) as? String
                // A label missing from the map yields an empty status, which Proceed treats as no
                // status.
                status = spinnerItems[selectedKey] ?: ""
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        //</editor-fold>
    }


    override fun onDestroy() {
        super.onDestroy()
        // Hides the loader in case a submission was still pending when the activity is destroyed.
        lottieLoader.hide()
    }

    /**
     * Appends the end-piece field value to amountList and refreshes the totals; empty or
     * non-numeric input only shows a toast and leaves the list unchanged.
     */
    private fun addAmount() {
        val input = binding.edtEndPieceLength.text.toString().trim()

        if (input.isEmpty()) {
            Toast.makeText(this, "Please enter a value", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            val amount = input.toDouble()
            amountList.add(amount)
            updateUI()
            // The field is cleared only after a successful parse, so a bad value stays in place
            // for correction.
            binding.edtEndPieceLength.text.clear()
        } catch (e: NumberFormatException) {
            Toast.makeText(this, "Invalid number format", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the list and its two-decimal sum (for example 0.5 and 0.75 give "0.5, 0.75" and 1.25),
     * then recomputes the difference length, which depends on that sum.
     */
    private fun updateUI() {
        binding.edtTotalEndPieceValues.setText(amountList.joinToString(", "))
        binding.edtTotalEndPieceLength.setText("%.2f".format(amountList.sum()))
        calculateDifferenceLength()
    }


    // End piece lengths added via the end drawable; their sum is the Total End Piece Length
    private val amountList = mutableListOf<Double>()
    /**
     * Set from the selected box and 0.0 until then; clearFields does not reset it.
     */
    var flatBeltWeight: Double = 0.0

    /**
     * Derives theoretical length from supplier weight, width and thickness as netWeight ×
     * 1,000,000 ÷ (width × thickness × 7.86), shown with two decimals. Example: 500, 1250 and 2
     * give 500,000,000 ÷ 19,650 = 25445.29.
     */
    private fun calculateTheoreticalLength() {
        val coilWidth = binding.edtCoilWidth.text.toString().toDoubleOrNull() ?: 0.0
        val coilThickness = binding.edtCoilThickness.text.toString().toDoubleOrNull() ?: 0.0
        val netWeight = binding.edtSupplierWeight.text.toString().toDoubleOrNull() ?: 0.0

        // A zero or non-numeric width or thickness would make the divisor zero, so 0.0 is shown
        // instead.
        if (coilWidth == 0.0 || coilThickness == 0.0) {
            binding.edtTheoreticalLength.setText("0.0")
            return
        }

        val theoreticalLength = (netWeight * 1_000_000) / (coilWidth * coilThickness * 7.86)
        binding.edtTheoreticalLength.setText("%.2f".format(theoreticalLength))
    }

    /**
     * Total length = part length × quantity, for example 2.5 × 4 = 10.0, written with
     * Double.toString so long decimals can appear. Non-numeric input counts as 0.0, and an empty
     * field clears the total.
     */
    private fun calculatedTotallenght() {
        val partLength = binding.edtPartLength.text.toString().trim()
        val partQuantity = binding.edtPartQuantity.text.toString().trim()

        if (partLength.isNotEmpty() && partQuantity.isNotEmpty()) {
            val length = partLength.toDoubleOrNull() ?: 0.0
            val quantity = partQuantity.toDoubleOrNull() ?: 0.0

            val totalLength = length * quantity
            binding.edtTotalLength.setText(totalLength.toString())

            // Now Calculate Total Part Weight AFTER Total Length is Updated
            calculatedTotalPartWeight()
        } else {
            binding.edtTotalLength.setText("") // If inputs are empty, clear the field
        }
    }


    /**
     * Total part weight = part weight × quantity, for example 1.2 × 4 = 4.8; empty input clears
     * the field. It runs from the part weight watcher and from calculatedTotallenght.
     */
    private fun calculatedTotalPartWeight() {
        val partQuantity = binding.edtPartQuantity.text.toString().trim()
        val partWeight = binding.edtPartWeight.text.toString().trim()

        if (partQuantity.isNotEmpty() && partWeight.isNotEmpty()) {
            val quantity = partQuantity.toDoubleOrNull() ?: 0.0
            val weight = partWeight.toDoubleOrNull() ?: 0.0

            val totalPartWeight = weight * quantity
            binding.edtTotalPartWeight.setText(totalPartWeight.toString()) // Update field
        } else {
            binding.edtTotalPartWeight.setText("") // If inputs are empty, clear the field
        }
    }

    // Calculate Rejection Length on Basis of rejection Qty & Part Lenght
    private fun calculatedRejectionLength() {
        val rejectionQuantity = binding.edtRejectionQty.text.toString().trim()
        val partLength = binding.edtPartLength.text.toString().trim()

        // Example: rejection quantity 3 and part length 2.5 give 7.5; a non-empty value here is
        // what makes a part reason required on Proceed.
        if (rejectionQuantity.isNotEmpty() && partLength.isNotEmpty()) {
            val quantity: Double = rejectionQuantity.toDoubleOrNull() ?: 0.0
            val length: Double = partLength.toDoubleOrNull() ?: 0.0

            val totalLength = quantity * length
            binding.edtTotalRejectedLength.setText(totalLength.toString())
        } else {
            binding.edtTotalRejectedLength.setText("") // If inputs are empty, clear the field
        }
    }

    /**
     * Resets every input and derived field and empties amountList, but leaves lStrBoxno,
     * flatBeltWeight, status and the reason ids as they were. Each setText fires the watchers
     * above, so derived fields recompute from the now empty inputs, and the coil reason watcher
     * also clears rejection weight.
     */
    private fun clearFields() {
        binding.edtItemCode.setText("")
        binding.edtCoilDesc.setText("")
        binding.edtCoilWidth.setText("")
        binding.edtCoilThickness.setText("")
        binding.edtSupplierWeight.setText("")
        binding.edtBoxStickerWeight.setText("")
        binding.edtNetWeigh.setText("")
        binding.edtTheoreticalLength.setText("")
        binding.edtFlatBeltWeight.setText("")
        binding.edtPartWeight.setText("")
        binding.edtPartLength.setText("")
        binding.edtPartQuantity.setText("")
        binding.edtTotalLength.setText("")
        binding.edtRejectionQty.setText("")
        binding.edtTotalRejectedLength.setText("")
        binding.edtEndPieceLength.setText("")
        binding.edtTotalPartWeight.setText("")
        binding.actvBoxNo.setText("")
        binding.edtTotalDiffernce.setText("")
        binding.edtMeplWeight.setText("")
        binding.edtTotalDiffernce.setText("")
        binding.autoRejectionPartReasons.setText("")
        binding.autoRejectionCoilReasons.setText("")
        binding.edtTotalEndPieceValues.setText("")
        binding.edtTotalEndPieceLength.setText("")
        amountList.clear()
    }

    /**
     * Must run before any use of lottieLoader, since the Proceed handler and the observers call
     * it.
     */
    private fun initializeComponents() {
        lottieLoader = LottieLoader(this)
        binding.tvDisplayDate.text = DateUtils.getCurrentDateFormatted()

        binding.headerLayout.txtHeader.text = "Verified Coil Weight Entry"
        // Back and help both return to MainActivity and finish this screen.
        binding.headerLayout.btnDefaultBack.setOnClickListener {
            navigateToMainActivity()
        }
        binding.headerLayout.btnHeaderHelp.setOnClickListener {
            navigateToMainActivity()
        }

        binding.headerLayout.btnHeaderAction.setOnClickListener {
            showLogoutBottomSheet()
        }
    }

    /**
     * Difference length = total length + total rejected length + end-piece sum − theoretical
     * length, for example 10 + 7.5 + 1.25 − 18 = 0.75. It is called only from updateUI, so it
     * reflects the other fields as they were when the last end piece was added.
     */
    private fun calculateDifferenceLength() {
        val totalLength = binding.edtTotalLength.text.toString().toDoubleOrNull() ?: 0.0
        val totalRejectedLength =
            binding.edtTotalRejectedLength.text.toString().toDoubleOrNull() ?: 0.0
        val totalEndPieceLength = amountList.sum()
        val theoreticalLength =
            binding.edtTheoreticalLength.text.toString().toDoubleOrNull() ?: 0.0

        // Return early if total length or theoretical length is zero
        if (totalLength == 0.0 || theoreticalLength == 0.0) {
            return
        }

        val differenceLength =
            totalLength + totalRejectedLength + totalEndPieceLength - theoreticalLength
        binding.edtTotalDiffernce.setText("%.2f".format(differenceLength))
    }

    private fun navigateToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Shows the logout sheet; with setCancelable(false) it closes only through its buttons, and
     * both of them just dismiss it.
     */
    private fun showLogoutBottomSheet() {
        val bottomSheetDialog =
            BottomSheetDialog(this, R.style.RoundedBottomSheetDialogTheme)
        // This local binding is the sheet's own layout and shadows the activity's binding inside
        // this method.
        val binding = BottomSheetLogoutBinding.inflate(layoutInflater)
        bottomSheetDialog.setContentView(binding.root)
        bottomSheetDialog.setCancelable(false)

        binding.txtTitle.text = getString(R.string.msg_fast_login_logout)
        binding.txtSubtitle.text = getString(R.string.msg_fast_login_subtitle_logout)

        binding.btnStaySignedIn.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        binding.btnCancel.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    /**
     * Checks every listed field rather than stopping at the first, so each empty or non-positive
     * field gets its own error marker and toast. For example, "0" fails with "must be greater than
     * zero" and a blank field fails with "is required". Total Length and Total Part Weight are
     * derived, so they pass only when part length, quantity and weight give positive products.
     */
    private fun validateInputs(): Boolean {
        val fieldsToValidate = listOf(
            binding.edtCoilWidth to "Coil Width",
            binding.edtCoilThickness to "Coil Thickness",
            binding.edtPartWeight to "Part Weight",
            binding.edtPartLength to "Part Length",
            binding.edtPartQuantity to "Part Quantity",
            binding.edtTotalLength to "Total Length",
            binding.edtTotalPartWeight to "Total Part Weight"
        )
        var isValid = true
        for ((field, fieldName) in fieldsToValidate) {
            val input = field.text.toString().trim()
            if (input.isEmpty()) {
                field.error = "$fieldName is required!"
                showToast("$fieldName is required!")
                isValid = false
            } else {
                val numericValue = input.toDoubleOrNull()
                if (numericValue == null || numericValue <= 0) {
                    field.error = "$fieldName must be greater than zero!"
                    showToast("$fieldName must be greater than zero!")
                    isValid = false
                }
            }
        }
        return isValid
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads every form field into a CoilData, sending empty or non-numeric numbers as 0.0, and
     * hands the result to submitWeighment. The arguments are positional, so their order must match
     * the CoilData constructor.
     */
    fun prepareData() {
        // Collecting data from UI fields
        val coilWidth =
            binding.edtCoilWidth.text.toString().toDoubleOrNull() ?: 0.0
        val coilThickness =
            binding.edtCoilThickness.text.toString().toDoubleOrNull() ?: 0.0
        val theoreticalLength =
            binding.edtTheoreticalLength.text.toString().toDoubleOrNull() ?: 0.0
        val partWeight =
            binding.edtPartWeight.text.toString().toDoubleOrNull() ?: 0.0
        val partLength =
            binding.edtPartLength.text.toString().toDoubleOrNull() ?: 0.0
        val partQuantity =
            binding.edtPartQuantity.text.toString().toDoubleOrNull() ?: 0.0
        val totalLength =
            binding.edtTotalLength.text.toString().toDoubleOrNull() ?: 0.0
        val totalEndPieceValues =
            binding.edtTotalEndPieceValues.text.toString()
        // The end-piece sum is rounded to two decimals by formatting it and parsing it back, for
        // example 1.234 becomes 1.23.
        val totalEndPieceLength = "%.2f".format(amountList.sum())
        val totalEndLength = totalEndPieceLength.toDoubleOrNull() ?: 0.0
        val totalRejectedLength =
            binding.edtTotalRejectedLength.text.toString().toDoubleOrNull() ?: 0.0
        val rejectionQty = binding.edtRejectionQty.text.toString()
            .toDoubleOrNull() ?: 0.0
        val totalPartWeight =
            binding.edtTotalPartWeight.text.toString().toDoubleOrNull() ?: 0.0
        val differenceLength =
            binding.edtTotalDiffernce.text.toString().toDoubleOrNull() ?: 0.0
        val deviceId = DeviceUtils.getDeviceId(this)
        val userCode =
            SharedPreferencesManager.getString("usercode")
        // The timestamp comes from getCurrentDateTimeWithTime, so its layout is whatever that
        // pattern produces.
        val currentDateTime = getCurrentDateTimeWithTime()

        // Collecting rejected weight if available
        val rejectedWeight = binding.edtRejectionWeight.text.toString().toDoubleOrNull() ?: 0.0

        // Constructing the CoilData object
        val coilData = CoilData(
            lStrBoxno,
            coilWidth,
            coilThickness,
            theoreticalLength,
            partWeight,
            partLength,
            partQuantity,
            totalLength,
            totalEndPieceValues,
            totalEndLength,
            totalRejectedLength,
            rejectionQty,
            totalPartWeight,
            differenceLength,
            coilRejReasonId,
            partRejReasonId,
            status,
            deviceId,
            userCode,
            currentDateTime,
            null,
            null,
            rejectedWeight
        )

        // Debug log of the request payload
        Log.d("API_RESPONSE", GsonBuilder().setPrettyPrinting().create().toJson(coilData))

        submitWeighment(coilData)
    }

    /**
     * Formats the current time as day, month and four-digit year with no separators, then a space,
     * then 24-hour hours, minutes and seconds, using the device's default locale.
     */
    fun getCurrentDateTimeWithTime(): String {
        val sdf = SimpleDateFormat("ddMMyyyy HH:mm:ss", Locale.getDefault())
        val currentDate = Date()
        return sdf.format(currentDate)
    }

    /**
     * A null argument shows a toast and logs instead of submitting. Otherwise the request goes to
     * the view model, whose outcome arrives through the successMessage and errorMessage observers.
     */
    private fun submitWeighment(weighmentRegister: CoilData?) {
        if (weighmentRegister == null) {
            Toast.makeText(this, "Weighment data is missing!", Toast.LENGTH_SHORT).show()
            Timber.e("WeighmentRegister is null")
            return
        }
        viewModel.submitCoilWeighment(weighmentRegister)
    }

    /**
     * Both outcomes hide the loader shown on Proceed and show a dialog; only the success dialog
     * leads away from this screen when OK is pressed.
     */
    private fun observeViewModel() {
        viewModel.successMessage.observe(this) { success ->
            lottieLoader.hide()
            val extractedMessage = extractMessage(success ?: "") // Use Extracted Message
            showAlertDialog("Success", extractedMessage, true)
            Timber.d("Success Response: $extractedMessage")
        }

        viewModel.errorMessage.observe(this) { error ->
            lottieLoader.hide()
            val extractedMessage = extractMessage(error ?: "") // Use Extracted Message
            showAlertDialog("Error", extractedMessage, false)
            Timber.e("Error Response: $extractedMessage")
        }
    }

    /**
     * Returns the Message field of a JSON body, so a body whose Message is Saved gives Saved; a
     * parse failure or a missing key returns the text unchanged.
     */
    private fun extractMessage(response: String): String {
        return try {
            JSONObject(response).getString("Message")
        } catch (e: Exception) {
            response // Return as-is if parsing fails
        }
    }

    /**
     * OK dismisses the dialog, and when isSuccess is true it also starts MainActivity and finishes
     * this activity.
     */
    private fun showAlertDialog(title: String, message: String, isSuccess: Boolean) {
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
            if (isSuccess) navigateToRawMaterialWeighmentRegister()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Starts MainActivity and finishes this screen, the same as navigateToMainActivity.
     */
    private fun navigateToRawMaterialWeighmentRegister() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Confirmation dialog shown in the given context; both buttons only dismiss it, and no action
     * is attached to either.
     */
    fun showAlertDialog(context: Context) {
        val builder =
            AlertDialog.Builder(context)
        builder.setTitle("Alert")
        builder.setMessage("Are you sure you want to proceed?")
        builder.setPositiveButton("Yes") { dialog, _ ->
            dialog.dismiss()
        }
        builder.setNegativeButton("No") { dialog, _ ->
            dialog.dismiss()
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }
}
