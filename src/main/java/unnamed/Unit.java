package unnamed;

/**
 * The value of a block that returns nothing (Kotlin Unit), typed as Unit for the callers that
 * keep it in a Unit variable; EmptyResult.INSTANCE is kotlin's own Unit. The other Unit names
 * (UnitValue, UnitResult, VoidResult, UnitObject) extend this class, each with a singleton of its own
 * type. Printed as "kotlin.Unit".
 */
public class Unit extends EmptyResult {
    public static final Unit INSTANCE = new Unit();

    protected Unit() {
    }

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
