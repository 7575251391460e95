package unnamed;

/**
 * Holds the value of a block that returns nothing (Kotlin Unit), used as the success value of a
 * run-catching block.
 */
public class EmptyResult {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    protected EmptyResult() {
    }
}
