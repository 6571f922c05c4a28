package io.refiner.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the root view's layout and tells its listener when the soft keyboard shows or hides:
 * the keyboard shows when the window's visible frame is shorter than the root view by more than
 * the navigation bar.
 */
class KeyboardHelper(private val rootView: View) {

    fun interface OnKeyboardVisibilityListener {
        fun onVisibilityChanged(visible: Boolean, keyboardHeight: Int)
    }

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun setKeyboardVisibilityListener(listener: OnKeyboardVisibilityListener, navigationBarHeight: Int) {
        layoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        var wasVisible: Boolean? = null
        val newListener = ViewTreeObserver.OnGlobalLayoutListener {
            val frame = Rect()
            rootView.getWindowVisibleDisplayFrame(frame)
            val covered = rootView.height - frame.bottom
            val visible = covered > navigationBarHeight
            if (visible != wasVisible) {
                wasVisible = visible
                listener.onVisibilityChanged(visible, if (visible) covered else 0)
            }
        }
        layoutListener = newListener
        rootView.viewTreeObserver.addOnGlobalLayoutListener(newListener)
    }
}
