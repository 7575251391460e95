package unnamed;

/** Root type of the window insets impls (DefaultInsetsImpl and its subclasses), as WindowInsetsCompat.impl is read. */
public abstract class WindowInsetsImpl {
}
