package unnamed;

/** Root type of the window insets impls (DefaultInsetsImpl and its subclasses), as WindowInsetsCompat2.impl is read. */
public abstract class WindowInsetsImpl {
}
