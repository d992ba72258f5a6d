/*
 * Keeps one Dialog, built at construction, whose content is a looping Lottie animation in a
 * transparent window. show and hide only toggle that dialog, so a single instance can be shown and
 * hidden around each request.
 */
package com.cyrobex.rawmaterialweighmentregister.utlis

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.cyrobex.rawmaterialweighmentregister.R

/** A non-cancelable dialog playing the loader animation while a request is under way. */
class LottieLoader(context: Context) {
    private val dialog = Dialog(context).apply {
        setContentView(LottieAnimationView(context).apply {
            setAnimation(R.raw.loader)
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        })
        // Back presses and outside touches cannot close it, so only hide removes it.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * With these guards, a repeated show or hide call does nothing.
     */
    fun show() {
        if (!dialog.isShowing) dialog.show()
    }

    fun hide() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
