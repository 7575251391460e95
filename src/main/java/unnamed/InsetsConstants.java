package unnamed;

public abstract class InsetsConstants {
    public static final int NONE;

    static {
        // Touches the default insets so they are initialized with this class
        WindowInsetsImpl windowInsetsImpl = WindowInsetsCompat.DEFAULT.impl;
        // NONE is always 0. It is assigned after the read above, so the default insets load first.
        NONE = 0;
    }
}
