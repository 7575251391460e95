package unnamed;

/**
 * A mutable int that lambdas share with the code around them (Kotlin Ref.IntRef).
 */
public class IntRef {
    public int value;
}
