/*
 * Runs the app inside Robolectric and prints a text snapshot of the entry screen instead of
 * asserting. It launches MainActivity from the package's launcher intent, clicks its button and
 * builds the entry activity from the intent that click recorded. It then pumps the main looper
 * until the three dropdowns have adapters or a toast appears. The server is whatever server_url or
 * the bundled default names, since nothing here starts FakeServer.
 */
package com.cyrobex.rawmaterialweighmentregister

import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyrobex.rawmaterialweighmentregister.screen.main.MainActivity
import com.cyrobex.rawmaterialweighmentregister.screen.rawMaterialWeighmentRegister.VerifiedCoilWeightEntryActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The README's start (./start), not a test: Robolectric plays Android. Starts the app as a launcher
 * does, opens the entry screen from MainActivity, waits for the server's lists and prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * Marked as a test only so the Robolectric runner executes it. It has no assertions and passes
     * whatever the screen shows.
     */
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // setup drives create, start and resume, so the content view exists before the click.
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        // Robolectric records startActivity without launching anything, so the entry screen is
        // built by hand from that recorded intent.
        val entry = Robolectric.buildActivity(
            VerifiedCoilWeightEntryActivity::class.java, shadowOf(main).nextStartedActivity
        ).setup().get()
        val lists = listOf(
            "Boxes" to R.id.actv_box_no,
            "Coil rejection reasons" to R.id.auto_rejection_coil_reasons,
            "Part rejection reasons" to R.id.auto_rejection_part_reasons
        ).map { (name, id) -> name to entry.findViewById<AutoCompleteTextView>(id) }
        // At most 250 rounds with a 20 ms sleep, about five seconds. Each idle runs main-looper
        // tasks posted from OkHttp callbacks. A toast ends the wait early because an error path
        // sets no adapters.
        for (i in 1..250) {
            idle()
            if (lists.all { it.second.adapter != null } || ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(20)
        }
        println("== " + entry.findViewById<TextView>(R.id.txt_header).text)
        println("Date: " + entry.findViewById<TextView>(R.id.tv_display_date).text)
        for ((name, field) in lists) {
            val adapter = field.adapter
            // A null adapter gives an empty range and prints a blank list. Otherwise each item
            // prints through toString, so a box shows as its number, a dash and its description.
            println("$name: " + (0 until (adapter?.count ?: 0)).joinToString("; ") { "${adapter.getItem(it)}" })
        }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.let {
            // Only an AlertDialog is printed, so the loader's plain Dialog never appears here.
            println("Dialog: " + it.findViewById<TextView>(android.R.id.message)?.text)
        }
    }
}
