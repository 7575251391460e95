package unnamed;

import java.io.Serializable;

/** Kotlin Ref.BooleanRef under its obfuscated name; the same thing as BooleanHolder. */
public final class wb0 extends BooleanHolder implements Serializable {
}
