/*
 * Drives VerifiedCoilWeightEntryActivity under Robolectric against FakeServer, acting through
 * views as a user would. Tests type into fields, pick from filtered dropdowns, touch the end piece
 * field's icon, choose a status and click Proceed. The helpers pump the main looper with waitUntil
 * or idle after each action, because list answers come from OkHttp threads and adapter filtering
 * publishes its results later. Tests assert on the resulting field texts, toasts, dialogs, sent
 * JSON and started intents.
 */
package com.cyrobex.rawmaterialweighmentregister

import android.content.Context
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyrobex.rawmaterialweighmentregister.screen.main.MainActivity
import com.cyrobex.rawmaterialweighmentregister.screen.rawMaterialWeighmentRegister.VerifiedCoilWeightEntryActivity
import com.cyrobex.rawmaterialweighmentregister.util.DateUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VerifiedCoilWeightEntryActivityTest {
    private val server = FakeServer()
    private lateinit var activity: VerifiedCoilWeightEntryActivity

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.stop()

    /**
     * setup runs the lifecycle through resume, which starts the list fetches. Offline and error
     * cases pass false because the adapters never all arrive.
     */
    private fun open(waitForLists: Boolean = true) {
        activity = Robolectric.buildActivity(VerifiedCoilWeightEntryActivity::class.java).setup().get()
        if (waitForLists) waitUntil {
            listOf(R.id.actv_box_no, R.id.auto_rejection_coil_reasons, R.id.auto_rejection_part_reasons)
                .all { dropdown(it).adapter != null }
        }
    }

    private fun dropdown(id: Int) = activity.findViewById<AutoCompleteTextView>(id)
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun type(id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Casts the latest dialog, so it fails while that is still the plain loader Dialog or a bottom
     * sheet. Callers wait for an AlertDialog first.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Types [typed] into a dropdown, waits until it lists [shown] items, and picks the one at [position]. */
    private fun pick(id: Int, typed: String, shown: Int, position: Int) {
        val field = dropdown(id)
        // setText starts ArrayAdapter filtering, which matches case-insensitively at the start of
        // the item text or of any word in it. The results are published later, so the test waits
        // for the expected count.
        field.setText(typed)
        waitUntil { field.adapter.count == shown }
        // Calls the listener directly with a null parent and view. position indexes the narrowed
        // list, so the activity has to take the item from its adapter.
        field.onItemClickListener.onItemClick(null, null, position, 0)
        idle()
    }

    private fun touchEndIcon() {
        val field = activity.findViewById<EditText>(R.id.edt_end_piece_length)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Sends a down then an up near the right edge, 5 px from the top, where the field's
            // end icon sits. The activity treats this touch as adding the typed end piece.
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, field.right - 1f, 5f, 0))
    }

    private fun setStatus(position: Int) {
        // idle lets the spinner's posted selection callback run before the test reads status.
        activity.findViewById<Spinner>(R.id.spn_approval_status).setSelection(position)
        idle()
    }

    /**
     * Builds a form that passes every check. It picks box BX-24001 from a narrowed list of one,
     * sets width 125, thickness 1.2 and the part measurements, adds one end piece of 10 and
     * chooses status position 0.
     */
    private fun fillValidForm() {
        pick(R.id.actv_box_no, "BX-24001", 1, 0)
        type(R.id.edt_coil_width, "125")
        type(R.id.edt_coil_thickness, "1.2")
        type(R.id.edt_part_weight, "0.25")
        type(R.id.edt_part_length, "1.5")
        type(R.id.edt_part_quantity, "400")
        type(R.id.edt_end_piece_length, "10")
        touchEndIcon()
        setStatus(0)
    }

    private fun proceed() = activity.findViewById<Button>(R.id.btn_proceed).performClick()

    @Test
    fun launcherOpensMainActivityWhichOpensEntryScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // The button is the only child of the content frame.
        main.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        assertEquals(VerifiedCoilWeightEntryActivity::class.java.name,
            shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun entryScreenShowsHeaderDateAndServerLists() {
        open()
        assertEquals("Verified Coil Weight Entry", text(R.id.txt_header))
        assertEquals(DateUtils.getCurrentDateFormatted(), text(R.id.tv_display_date))
        // There are three boxes, and the reasons keep the server's order: Edge crack first, Dent
        // second.
        assertEquals(3, dropdown(R.id.actv_box_no).adapter.count)
        assertEquals("Edge crack", dropdown(R.id.auto_rejection_coil_reasons).adapter.getItem(0).toString())
        assertEquals("Dent", dropdown(R.id.auto_rejection_part_reasons).adapter.getItem(1).toString())
    }

    @Test
    fun entryScreenReportsOfflineAndServerErrors() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // A null active network makes isInternetAvailable false. The activity then only shows a
        // toast, sending no request and setting no adapter.
        shadowOf(cm).setActiveNetworkInfo(null)
        open(waitForLists = false)
        assertEquals("No internet connection", toast())
        assertTrue(server.posts.isEmpty() && dropdown(R.id.actv_box_no).adapter == null)
        activity.finish()

        // The saved network is restored so the second launch goes online.
        shadowOf(cm).setActiveNetworkInfo(network)
        server.answers["/api/CoilRejectionReasons"] =
            FakeServer.ok("""{"Message":"Reasons unavailable"}""").setResponseCode(500)
        open(waitForLists = false)
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        // The screen shows the Message field in both the dialog and the toast, whereas in the
        // ViewModel test errorMessage holds the raw body.
        assertEquals("Reasons unavailable", message(dialog()))
        assertTrue(toast().contains("Reasons unavailable"))
    }

    @Test
    fun pickingANarrowedBoxFillsTheFormAndDeleteClearsIt() {
        open()
        // "bx-240" matches BX-24002 and BX-24001, in that order, so position 1 is BX-24001.
        pick(R.id.actv_box_no, "bx-240", 2, 1)
        assertEquals("BX-24001", text(R.id.actv_box_no))
        assertEquals("RM-1", text(R.id.edt_item_code))
        assertEquals("CRCA coil", text(R.id.edt_coil_desc))
        assertEquals("0.5", text(R.id.edt_supplier_weight))
        assertEquals("2.4691", text(R.id.edt_box_sticker_weight))
        assertTrue(text(R.id.txt_imp_note).endsWith("Flat Belt Weight : 2.5"))
        type(R.id.edt_end_piece_length, "10")
        touchEndIcon()

        // Delete on the box field clears the form and the collected end pieces. Adding 4
        // afterwards leaves the list as 4.0 alone, not 10 followed by 4.
        dropdown(R.id.actv_box_no).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("", text(R.id.edt_item_code))
        type(R.id.edt_end_piece_length, "4")
        touchEndIcon()
        assertEquals("4.0", text(R.id.edt_total_end_piece_values))

        type(R.id.edt_coil_width, "125")
        // Delete on the part reason field also clears the measurement fields, including coil
        // width.
        dropdown(R.id.auto_rejection_part_reasons).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("", text(R.id.edt_coil_width))
    }

    @Test
    fun calculationsFollowTheEnteredMeasurements() {
        open()
        type(R.id.edt_supplier_weight, "0.5")
        type(R.id.edt_coil_width, "100")
        type(R.id.edt_coil_thickness, "2")
        // Theoretical length follows supplier weight, width and thickness and is shown with two
        // decimals; it is recomputed on each edit.
        assertEquals("318.07", text(R.id.edt_theoretical_length))
        type(R.id.edt_coil_thickness, "0")
        assertEquals("0.0", text(R.id.edt_theoretical_length))
        type(R.id.edt_coil_thickness, "2")

        type(R.id.edt_part_weight, "0.25")
        type(R.id.edt_part_length, "1.5")
        type(R.id.edt_part_quantity, "400")
        // 600.0 is 1.5 × 400 and 100.0 is 0.25 × 400. Changing part weight to 0.5 recomputes the
        // total weight to 200.0.
        assertEquals("600.0", text(R.id.edt_total_length))
        assertEquals("100.0", text(R.id.edt_total_part_weight))
        type(R.id.edt_part_weight, "0.5")
        assertEquals("200.0", text(R.id.edt_total_part_weight))
        type(R.id.edt_rejection_qty, "5")
        // 7.5 is the rejection quantity 5 times the part length 1.5.
        assertEquals("7.5", text(R.id.edt_total_rejected_length))

        touchEndIcon()
        // An empty field and a malformed number each show a toast and add nothing.
        assertEquals("Please enter a value", toast())
        type(R.id.edt_end_piece_length, "1.2.3")
        touchEndIcon()
        assertEquals("Invalid number format", toast())
        type(R.id.edt_end_piece_length, "12.5")
        touchEndIcon()
        type(R.id.edt_end_piece_length, "3")
        touchEndIcon()
        // Added pieces are joined with a comma and a space and summed to two decimals (12.5 + 3 =
        // 15.50). The input clears after each add.
        assertEquals("12.5, 3.0", text(R.id.edt_total_end_piece_values))
        assertEquals("15.50", text(R.id.edt_total_end_piece_length))
        assertEquals("", text(R.id.edt_end_piece_length))
        assertEquals("304.93", text(R.id.edt_total_differnce))
    }

    @Test
    fun rejectionReasonsKeepTheirIdsAndClearingTheCoilReasonClearsItsWeight() {
        open()
        pick(R.id.auto_rejection_coil_reasons, "Rust", 1, 0)
        // A picked reason stores its PKId, not its position: Rust is 2 and Dent is 8.
        assertEquals(2, activity.coilRejReasonId)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lyt_imp_note).visibility)
        type(R.id.edt_rejection_weight, "1.5")
        // Emptying the coil reason clears its rejection weight and hides the note.
        type(R.id.auto_rejection_coil_reasons, "")
        assertEquals("", text(R.id.edt_rejection_weight))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lyt_imp_note).visibility)

        pick(R.id.auto_rejection_part_reasons, "Dent", 1, 0)
        assertEquals(8, activity.partRejReasonId)
    }

    @Test
    fun approvalStatusMapsToItsCode() {
        open()
        // Spinner positions 0 to 3 map to the status codes A, R, F and H.
        listOf("A", "R", "F", "H").forEachIndexed { position, code ->
            setStatus(position)
            assertEquals(code, activity.status)
        }
    }

    @Test
    fun proceedSubmitsTheCoilDataAndSuccessReturnsToMain() {
        open()
        fillValidForm()
        pick(R.id.auto_rejection_coil_reasons, "Edge", 1, 0)
        type(R.id.edt_rejection_weight, "2.5")
        type(R.id.edt_rejection_qty, "2")
        pick(R.id.auto_rejection_part_reasons, "Burr", 1, 0)
        setStatus(1)
        proceed()
        // Right after Proceed, the loader is the latest dialog and stays showing while the POST is
        // in flight.
        val loader = ShadowDialog.getLatestDialog()
        assertTrue(loader.isShowing)

        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        // By the time the result dialog shows, the loader has been hidden.
        assertFalse(loader.isShowing)
        val sent = JSONObject(server.posts.single().also { assertEquals("/api/CoilWeighment", it.first) }.second)
        assertEquals("BX-24001", sent.getString("boxNo"))
        assertEquals("R", sent.getString("status"))
        assertEquals(1, sent.getInt("coilRejReasonId"))
        assertEquals(7, sent.getInt("partRejReasonId"))
        assertEquals(2.5, sent.getDouble("rejectionWeight"), 0.0)
        // 3.0 is the rejection quantity 2 times the part length 1.5.
        assertEquals(3.0, sent.getDouble("totalRejectedLength"), 0.0)
        assertEquals(10.0, sent.getDouble("totalEndPieceLength"), 0.0)
        assertEquals(400.0, sent.getDouble("partQuantity"), 0.0)

        val success = dialog()
        // The success dialog shows the answer's Message field. Its OK button starts MainActivity
        // and finishes this screen.
        assertEquals("Coil weighment saved", message(success))
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedSubmissionShowsErrorAndKeepsTheForm() {
        server.answers["/api/CoilWeighment"] =
            FakeServer.ok("""{"Message":"Box already submitted"}""").setResponseCode(409)
        open()
        fillValidForm()
        proceed()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Box already submitted", message(dialog()))
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // On refusal, the error dialog's OK leaves the activity running and the form filled.
        assertFalse(activity.isFinishing)
        assertEquals("RM-1", text(R.id.edt_item_code))
    }

    @Test
    fun proceedRefusesEachInvalidForm() {
        open()
        fun refused(expected: String) {
            proceed()
            assertEquals(expected, toast())
        }
        // Each step fixes only the field its message names, so the sequence of messages also pins
        // the order of the checks.
        refused("Please enter the Box Number!")
        type(R.id.actv_box_no, "BX-24001")
        // A box number that was typed but never picked from the list is refused as invalid.
        refused("Invalid Box Number! Please enter a valid one.")

        fillValidForm()
        type(R.id.edt_coil_width, "")
        refused("Coil Width is required!")
        type(R.id.edt_coil_width, "0")
        refused("Coil Width must be greater than zero!")
        type(R.id.edt_coil_width, "125")
        type(R.id.edt_total_end_piece_length, "")
        refused("Please enter the End Piece Length!")
        type(R.id.edt_total_end_piece_length, "10.00")

        type(R.id.edt_rejection_weight, "1")
        refused("Please select rejection reason")
        pick(R.id.auto_rejection_coil_reasons, "Edge", 1, 0)
        type(R.id.edt_rejection_weight, "2.6")
        // 2.6 exceeds BX-24001's flat belt weight of 2.5.
        refused("Rejection weight must be ≤ Flat Belt Weight (2.5 KG)")
        type(R.id.edt_rejection_weight, "")
        refused("Please enter rejection weight")

        // With status R, a coil reason that was typed rather than picked is refused as invalid,
        // and an empty one as missing.
        type(R.id.auto_rejection_coil_reasons, "Rust")
        type(R.id.edt_rejection_weight, "1")
        setStatus(1)
        refused("Invalid Rejection Coil Reason! Please enter a valid one.")
        type(R.id.auto_rejection_coil_reasons, "")
        refused("Please enter the Rejection Coil Reason!")
        // With status A, a rejection quantity still requires a part rejection reason.
        setStatus(0)
        type(R.id.edt_rejection_qty, "2")
        refused("Please enter the Part Rejection Reason!")
        type(R.id.edt_rejection_qty, "")

        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        // Once every field check passes, a missing network refuses the form and nothing is posted.
        refused("No internet connection. Please check your network!")
        assertTrue(server.posts.isEmpty())
    }

    @Test
    fun headerActionsReturnToMainOrOpenTheLogoutSheet() {
        open()
        // Back and help both return to MainActivity and finish this screen.
        for (button in listOf(R.id.btn_default_back, R.id.btn_header_help)) {
            activity.findViewById<Button>(button).performClick()
            assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        }
        for (button in listOf(R.id.btn_stay_signed_in, R.id.btn_cancel)) {
            // The action button opens the logout sheet with the two resource strings, and either
            // sheet button closes it.
            activity.findViewById<Button>(R.id.btn_header_action).performClick()
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            assertEquals(activity.getString(R.string.msg_fast_login_logout), sheet.findViewById<TextView>(R.id.txt_title)!!.text)
            assertEquals(activity.getString(R.string.msg_fast_login_subtitle_logout), sheet.findViewById<TextView>(R.id.txt_subtitle)!!.text)
            sheet.findViewById<Button>(button)!!.performClick()
            assertFalse(sheet.isShowing)
        }
    }

    @Test
    fun confirmationDialogClosesOnYesAndNo() {
        open()
        for (button in listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE)) {
            // showAlertDialog is called directly, and both Yes and No dismiss the dialog.
            activity.showAlertDialog(activity)
            val confirm = dialog()
            assertEquals("Are you sure you want to proceed?", message(confirm))
            confirm.getButton(button).performClick()
            idle()
            assertFalse(confirm.isShowing)
        }
    }
}
