/*
 * Each public maker passes one fixed background colour to make. make builds a TextView label,
 * styles it from Toaster's current values, wraps it in a Toast and records it as last. The toast
 * comes back without being shown. last is the only shared state, and it is read only when
 * Toaster.allowQueue is false.
 */
package app.toast

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.TextView
import android.widget.Toast

/**
 * Toasts in the style that Toaster sets: a rounded label, coloured by kind (info, styled, error)
 * or plain. Without queueing, a new toast replaces the one still showing.
 */
object Toasts {
    private var last: Toast? = null

    fun makeToast(context: Context, message: String, duration: Int, withIcon: Boolean) =
        make(context, message, duration, Color.parseColor("#353A3E"), withIcon)

    fun makeStyledToast(context: Context, message: String, duration: Int, withIcon: Boolean) =
        make(context, message, duration, Color.parseColor("#2E7D32"), withIcon)

    /**
     * Uses the same colour as makeToast, but never adds the icon mark.
     */
    fun makePlainToast(context: Context, message: String, duration: Int) =
        make(context, message, duration, Color.parseColor("#353A3E"), false)

    fun makeErrorToast(context: Context, message: String, duration: Int, withIcon: Boolean) =
        make(context, message, duration, Color.parseColor("#C62828"), withIcon)

    private fun make(context: Context, message: String, duration: Int, color: Int, withIcon: Boolean): Toast {
        if (!Toaster.allowQueue) last?.cancel()
        val label = TextView(context)
        // The mark needs both withIcon and Toaster.tintIcon to be true; if either is false, the
        // label shows the bare message.
        label.text = if (withIcon && Toaster.tintIcon) "\u24D8  $message" else message
        label.setTextColor(Color.WHITE)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, Toaster.textSize.toFloat())
        Toaster.typeface?.let { label.typeface = it }
        // This is 12 dp in pixels. At density 2, pad is 24, which gives 48 px of padding at the
        // sides, 24 px at top and bottom, and a 48 px corner radius.
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        label.setPadding(pad * 2, pad, pad * 2, pad)
        label.background = GradientDrawable().apply { cornerRadius = pad * 2f; setColor(color) }
        @Suppress("DEPRECATION")
        val toast = Toast(context)
        @Suppress("DEPRECATION")
        toast.view = label
        toast.duration = duration
        if (Toaster.gravity != -1) toast.setGravity(Toaster.gravity, Toaster.xOffset, Toaster.yOffset)
        last = toast
        return toast
    }
}
