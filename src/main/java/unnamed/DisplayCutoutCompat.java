/*
 * Wraps a platform display cutout so it can be held and compared as a value. wrap turns a missing
 * cutout into null, and equality, hashing and text all defer to the wrapped object.
 */
package unnamed;

import android.view.DisplayCutout;

import java.util.Objects;

/** A window's display cutout (API 28); equal when the platform cutouts are. */
public final class DisplayCutoutCompat {
    public final Object cutout;

    public DisplayCutoutCompat(Object cutout) {
        this.cutout = cutout;
    }

    /** Null for no cutout. */
    public static DisplayCutoutCompat wrap(DisplayCutout cutout) {
        return cutout == null ? null : new DisplayCutoutCompat(cutout);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof DisplayCutoutCompat && Objects.equals(this.cutout, ((DisplayCutoutCompat) other).cutout);
    }

    @Override
    public final int hashCode() {
        // A null cutout hashes to 0, which keeps hashCode consistent with equals.
        return this.cutout == null ? 0 : this.cutout.hashCode();
    }

    @Override
    public final String toString() {
        return "DisplayCutoutCompat{" + this.cutout + '}';
    }
}
