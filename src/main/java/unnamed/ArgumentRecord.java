package unnamed;

/**
 * ArgumentMap under another name, as a method call and as the injector: E() is
 * ArgumentMap.instance().
 */
public interface ArgumentRecord {
    static ArgumentMap E() {
        return ArgumentMap.instance();
    }
}
