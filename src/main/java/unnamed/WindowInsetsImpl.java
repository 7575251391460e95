package unnamed;

/** Root type of the window insets impls (bo0 and its subclasses), as WindowInsetsCompat2.impl is read. */
public abstract class WindowInsetsImpl {
}
