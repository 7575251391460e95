package unnamed;

/**
 * A mutable long that lambdas share with the code around them (Kotlin Ref.LongRef).
 */
public class LongHolder {
    public long value;

    public LongHolder(long value) {
        this.value = value;
    }
}
