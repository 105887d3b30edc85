/*
 * Lets the clickable spans in a TextView's text respond to touches when this is set as the view's
 * touch listener. onTouch accepts only a TextView with Spanned text. On a press or release it maps
 * the touch point to a character offset with getTouchedIndex, then finds the span covering that
 * offset with getClickableSpanByIndex. A found span consumes the event, and onClick fires only on
 * release. An offset of -1 means no character was hit, so no span is found.
 */
package com.misaren.explorer.activity

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

class ClickableSpanTouchListener : View.OnTouchListener {

    companion object {
        fun getClickableSpanByIndex(widget: TextView?, index: Int): ClickableSpan? {
            if (widget != null && index >= 0) {
                val text = widget.text
                if (text is Spanned) {
                    // The range index to index+1 covers only the character at index; when several
                    // spans overlap it, the first returned is used.
                    val spans = text.getSpans<ClickableSpan>(index, index + 1, ClickableSpan::class.java)

                    return if (spans != null && spans.isNotEmpty()) {
                        spans[0]
                    } else null
                }
            }
            return null
        }


        /**
         * Returns character offset at the TextView's text that corresponds to the coordinates of the touch event.
         */
        fun getTouchedIndex(widget: TextView?, event: MotionEvent?): Int {
            if (widget != null && event != null) {

                var x = event.x.toInt()
                var y = event.y.toInt()

                // Subtracting padding and adding scroll turns view coordinates into layout
                // coordinates, e.g. x=50, paddingLeft=16, scrollX=0 gives 34.
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop

                x += widget.scrollX
                y += widget.scrollY

                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                val touchedX = x.toFloat()

                // Touches outside the line's drawn text, such as blank space right of a short
                // line, hit no character.
                if (touchedX >= layout.getLineLeft(line) && touchedX <= layout.getLineRight(line) && y >= layout.getLineTop(line) && y <= layout.getLineBottom(line)) {
                    val index = layout.getOffsetForHorizontal(line, x.toFloat())
                    // Offsets inside the ellipsized tail of the line count as no hit.
                    if (index > widget.text.length - layout.getEllipsisCount(line)) {
                        return -1
                    }
                    // getOffsetForHorizontal returns the nearest caret boundary; if it lies right
                    // of the touch, the character before it was touched, e.g. x=35 between
                    // boundaries 30 and 38 yields 4, adjusted to 3.
                    return if (layout.getPrimaryHorizontal(index) > x) {
                        index - 1
                    } else {
                        index
                    }
                }
            }
            return -1
        }
    }

    /**
     * Finds a [android.text.style.ClickableSpan] on the [android.widget.TextView]'s text that
     * corresponds to the coordinates of the touch event and triggered
     * [android.text.style.ClickableSpan.onClick]. If no suitable
     * span was found - the event is not consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v !is TextView) {
            return false
        }

        val widget = v
        val text = widget.text
        if (text !is Spanned) {
            return false
        }

        val action = event.action
        // A press on a span is consumed too, without clicking; the click waits for the release.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            val index = getTouchedIndex(widget, event)
            val span = getClickableSpanByIndex(widget, index)

            if (span != null) {
                if (action == MotionEvent.ACTION_UP) {
                    span.onClick(v)
                }
                return true
            }
        }

        return false
    }
}
