/*
 * Extends the Leanback horizontal grid so that D-pad presses at either end of the row jump the
 * selection to the opposite end while loop is set; other keys and key-up events go through the
 * normal grid dispatch.
 */
package com.alletec.player.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.leanback.widget.HorizontalGridView

class LiveHorizontalGridView : HorizontalGridView {
    /**
     * Defaults to true, so wrapping is on unless a caller clears it.
     */
    var loop: Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    // Wraps the selection around the ends of the row when looping is enabled.
    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        // Focusability is forced on at every key event, whatever the layout set.
        this.isFocusable = true
        val selectPosition: Int = this.selectedPosition
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            when (keyEvent.keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (selectPosition != -1 && this.adapter != null) {
                        // With 5 items, pressing right at position 4 selects 0 and consumes the
                        // event; -1 means nothing is selected, so nothing wraps.
                        if (selectPosition == this.adapter!!.itemCount - 1 && this.loop) {
                            this.setSelectedPosition(0)
                            return true
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (selectPosition != -1 && this.adapter != null) {
                        val count: Int = this.adapter!!.itemCount
                        // Pressing left at position 0 selects the last index, e.g. 4 of 5; at any
                        // other position this returns false without calling the superclass.
                        return if (selectPosition == 0 && this.loop) {
                            this.setSelectedPosition(count - 1)
                            true
                        } else {
                            false
                        }
                    }
                }
            }
            return super.dispatchKeyEvent(keyEvent)
        }
        return super.dispatchKeyEvent(keyEvent)
    }
}
