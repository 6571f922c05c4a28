package io.refiner.ui

import android.widget.FrameLayout
import androidx.core.view.updatePadding
import io.refiner.utils.KeyboardHelper

/**
 * Keeps the survey above the soft keyboard while it shows, and above the navigation bar otherwise.
 */
class KeyboardVisibilityListener(
    private val rootLayout: FrameLayout,
    private val navigationBarHeight: Int,
) : KeyboardHelper.OnKeyboardVisibilityListener {
    override fun onVisibilityChanged(visible: Boolean, keyboardHeight: Int) {
        rootLayout.updatePadding(bottom = if (visible) keyboardHeight else navigationBarHeight)
    }
}
