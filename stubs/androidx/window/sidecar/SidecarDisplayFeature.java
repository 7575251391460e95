// Stand-in for the window sidecar's SidecarDisplayFeature: one fold or hinge and its bounds in the window.
package androidx.window.sidecar;

import android.graphics.Rect;

/** Type 1 is a fold, type 2 a hinge. */
public final class SidecarDisplayFeature {
    public static final int TYPE_FOLD = 1;
    public static final int TYPE_HINGE = 2;

    public Rect rect = new Rect();
    public int type;

    public Rect getRect() {
        return this.rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
