// Stand-in for the window extensions' Consumer: the callback type vendor extensions deliver values to.
package androidx.window.extensions.core.util.function;

/** Receives one value per call. */
public interface Consumer<T> {
    void accept(T value);
}
