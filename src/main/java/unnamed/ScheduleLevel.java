package unnamed;

/** A Kotlin lambda class of the given arity; the same thing as LambdaBase. */
public abstract class ScheduleLevel extends LambdaBase {

    public ScheduleLevel(int arity) {
        super(arity);
    }
}
