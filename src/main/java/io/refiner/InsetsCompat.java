package io.refiner;

import android.graphics.Insets;
import android.graphics.Rect;

public final class InsetsCompat {
    public static final InsetsCompat EMPTY = new InsetsCompat(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public InsetsCompat(int i, int i2, int i3, int i4) {
        this.left = i;
        this.top = i2;
        this.right = i3;
        this.bottom = i4;
    }

    public static InsetsCompat merge(InsetsCompat insetsCompat, InsetsCompat insetsCompat2) {
        return of(
                Math.max(insetsCompat.left, insetsCompat2.left),
                Math.max(insetsCompat.top, insetsCompat2.top),
                Math.max(insetsCompat.right, insetsCompat2.right),
                Math.max(insetsCompat.bottom, insetsCompat2.bottom));
    }

    public static InsetsCompat of(int i, int i2, int i3, int i4) {
        return (i == 0 && i2 == 0 && i3 == 0 && i4 == 0) ? EMPTY : new InsetsCompat(i, i2, i3, i4);
    }

    public static InsetsCompat fromRect(Rect rect) {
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
        if (obj == null || InsetsCompat.class != obj.getClass()) {
            return false;
        }
        InsetsCompat insetsCompat = (InsetsCompat) obj;
        return this.bottom == insetsCompat.bottom
                && this.left == insetsCompat.left
                && this.right == insetsCompat.right
                && this.top == insetsCompat.top;
    }

    public int hashCode() {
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

    public abstract static class PlatformInsets {
        public static Insets create(int i, int i2, int i3, int i4) {
            return Insets.of(i, i2, i3, i4);
        }
    }
}
