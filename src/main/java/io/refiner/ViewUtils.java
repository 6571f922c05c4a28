package io.refiner;

import android.view.View;
import android.view.ViewGroup;

/** View helper: puts a new view where an old one stands. */
public final class ViewUtils {
    // Replaces oldView in its parent by newView, at the same index with the same layout params.
    public static void replaceView(View oldView, View newView) {
        ViewGroup parent = (ViewGroup) oldView.getParent();
        int index = parent.indexOfChild(oldView);
        ViewGroup.LayoutParams params = oldView.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(newView, index, params);
    }
}
