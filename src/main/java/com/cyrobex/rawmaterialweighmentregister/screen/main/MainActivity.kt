/*
 * Shows a single full-screen button whose click starts VerifiedCoilWeightEntryActivity. The entry
 * screen's back, help and success paths start this activity again.
 */
package com.cyrobex.rawmaterialweighmentregister.screen.main

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.cyrobex.rawmaterialweighmentregister.screen.rawMaterialWeighmentRegister.VerifiedCoilWeightEntryActivity

/** The launcher screen: opens the Verified Coil Weight Entry screen. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The button is the whole content view, so it is the first child of android.R.id.content,
        // where StartApp and the activity test find it to click.
        setContentView(Button(this).apply {
            text = "Verified Coil Weight Entry"
            setOnClickListener {
                // this@MainActivity is needed because inside apply the receiver is the Button.
                startActivity(Intent(this@MainActivity, VerifiedCoilWeightEntryActivity::class.java))
            }
        })
    }
}
