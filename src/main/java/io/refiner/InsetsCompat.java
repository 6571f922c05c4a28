/*
 * Immutable four-sided inset values. of() returns a shared zero instance for all-zero input, merge
 * takes the larger value per side, and factory methods convert from Rect or platform Insets and
 * back. Equality and hashing compare all four fields, so instances compare by value and not by
 * identity.
 */
package io.refiner;

import android.graphics.Insets;
import android.graphics.Rect;

public final class InsetsCompat {
    /**
     * Shared all-zero instance that of() returns for (0, 0, 0, 0).
     */
    public static final InsetsCompat EMPTY = new InsetsCompat(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Takes the maximum per side. Example: (10,0,5,0) merged with (0,20,8,0) gives (10,20,8,0). A
     * null argument throws.
     */
    public static InsetsCompat merge(InsetsCompat a, InsetsCompat b) {
        return of(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom));
    }

    public static InsetsCompat of(int left, int top, int right, int bottom) {
        // All-zero input reuses EMPTY instead of allocating.
        return (left == 0 && top == 0 && right == 0 && bottom == 0) ? EMPTY : new InsetsCompat(left, top, right, bottom);
    }

    public static InsetsCompat fromRect(Rect rect) {
        // The four Rect fields are used directly as side thicknesses.
        return of(rect.left, rect.top, rect.right, rect.bottom);
    }

    public static InsetsCompat fromInsets(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public Insets toInsets() {
        return PlatformInsets.create(this.left, this.top, this.right, this.bottom);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so subclasses or other inset types never compare equal.
        if (obj == null || InsetsCompat.class != obj.getClass()) {
            return false;
        }
        InsetsCompat other = (InsetsCompat) obj;
        return this.bottom == other.bottom
                && this.left == other.left
                && this.right == other.right
                && this.top == other.top;
    }

    public int hashCode() {
        // Example: left 1, top 2, right 3, bottom 4 gives ((1*31+2)*31+3)*31+4 = 31810. Large
        // values wrap on int overflow.
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Insets{left=");
        sb.append(this.left);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", right=");
        sb.append(this.right);
        sb.append(", bottom=");
        sb.append(this.bottom);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Thin holder that toInsets goes through to call the platform Insets.of.
     */
    public abstract static class PlatformInsets {
        public static Insets create(int left, int top, int right, int bottom) {
            return Insets.of(left, top, right, bottom);
        }
    }
}
