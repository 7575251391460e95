package unnamed;

/**
 * The process-wide set of library versions registered after start-up (instance, made on first
 * use); kind is the variant number its maker passes.
 */
public final class Singleton extends TagSet {
    public static volatile Singleton instance;
    public final int kind;

    public Singleton(int kind) {
        this.kind = kind;
    }
}
