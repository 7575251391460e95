/*
 * Immutable pair of window bounds and insets compared by value. equals requires the exact class
 * and matching fields through Objects.equals, and hashCode mixes the two field hashes with a
 * multiplier of 31.
 */
package unnamed;

import java.util.Objects;

public final class WindowMetrics2 {
  public final WindowBounds bounds;
  public final WindowInsetsCompat windowInsets;

  public WindowMetrics2(
      WindowBounds bounds,
      WindowInsetsCompat windowInsets
  ) {
    this.bounds = bounds;
    // Insets are required, so a null argument throws NullPointerException here. Bounds is stored
    // unchecked.
    this.windowInsets = Objects.requireNonNull(windowInsets);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    Class<?> otherClass = o == null ? null : o.getClass();
    // Class objects are compared rather than using instanceof, so a null argument yields false
    // here.
    boolean isEqualClass = WindowMetrics2.class.equals(otherClass);
    if (!isEqualClass) {
      return false;
    }
    Objects.requireNonNull(o);
    WindowMetrics2 that = (WindowMetrics2) o;
    if (!Objects.equals(bounds, that.bounds)) {
      return false;
    }
    if (!Objects.equals(windowInsets, that.windowInsets)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    int result = bounds.hashCode();
    result = 31 * result + windowInsets.hashCode();
    return result;
  }

  @Override
  public final String toString() {
    return "WindowMetrics( bounds=" + bounds
        + ", windowInsetsCompat=" + windowInsets
        + ")";
  }
}
