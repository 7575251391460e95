package unnamed;

import java.io.Serializable;

/** Kotlin Ref.BooleanRef under another name; the same thing as BooleanHolder. */
public final class BooleanRef extends BooleanHolder implements Serializable {
}
