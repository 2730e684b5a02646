/*
 * Card view for a Pix item that inflates its own layout as its children and is focusable for
 * remote navigation, with helpers for the image, the time label and a focus outline.
 */
package com.priletra.android.generic.tv.app.pix

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.priletra.android.generic.tv.app.R
import com.priletra.android.tools.Util
import com.priletra.android.tools.base.Pix

open class PixCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var pix : Pix

    init {
        LayoutInflater.from(context).inflate(R.layout.pix, this, true)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun getMainImageView(): ImageView {
        return findViewById(R.id.image)
    }

    fun setTime(text: CharSequence) {
        // The layout may lack a time view, in which case the call does nothing.
        if (findViewById<TextView>(R.id.time) == null) return
        findViewById<TextView>(R.id.time).text = text
    }

    fun getTime() : TextView? {
        return findViewById<TextView>(R.id.time)
    }

    fun focus(focus: Boolean) {
        findViewById<View>(R.id.strokeFocus).visibility = when (focus) {
            true -> View.VISIBLE
            else -> View.INVISIBLE
        }
        // The time label is shown whether focus is gained or lost.
        Util.show(findViewById<TextView>(R.id.time))
    }
}
