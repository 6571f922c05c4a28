package io.refiner.utils

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

// Pixels to dp at the screen's density
fun getPx2dp(px: Int): Float = px / Resources.getSystem().displayMetrics.density

// The screen's size in dp
fun getScreenRectDp(): Rect {
    val metrics = Resources.getSystem().displayMetrics
    return Rect(0, 0, (metrics.widthPixels / metrics.density).toInt(), (metrics.heightPixels / metrics.density).toInt())
}

// Whether the soft keyboard shows over the view's window
fun isKeyboardVisible(view: View): Boolean =
    ViewCompat.getRootWindowInsets(view)?.isVisible(WindowInsetsCompat.Type.ime()) == true

// The soft keyboard's height in pixels, 0 when hidden
fun getKeyboardHeight(view: View): Int =
    ViewCompat.getRootWindowInsets(view)?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
