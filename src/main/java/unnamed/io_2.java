package unnamed;

import android.view.DisplayCutout;

import java.util.Objects;

/** A window's display cutout (API 28); equal when the platform cutouts are. */
public final class io_2 {
    public final Object cutout;

    public io_2(Object cutout) {
        this.cutout = cutout;
    }

    /** Null for no cutout. */
    public static io_2 wrap(DisplayCutout cutout) {
        return cutout == null ? null : new io_2(cutout);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof io_2 && Objects.equals(this.cutout, ((io_2) other).cutout);
    }

    @Override
    public final int hashCode() {
        return this.cutout == null ? 0 : this.cutout.hashCode();
    }

    @Override
    public final String toString() {
        return "DisplayCutoutCompat{" + this.cutout + '}';
    }
}
