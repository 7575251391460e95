package unnamed;

/**
 * Shared marker object that ConstantsInterface hands out as DEFAULT_VALUE.
 */
public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();

    private Defaults() {
    }
}
