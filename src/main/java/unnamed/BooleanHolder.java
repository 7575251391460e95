package unnamed;

/**
 * A mutable boolean that lambdas share with the code around them (Kotlin Ref.BooleanRef).
 */
public class BooleanHolder {
    public boolean value;
}
