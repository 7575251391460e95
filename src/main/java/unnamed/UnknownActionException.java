package unnamed;

/** Kotlin's NoWhenBranchMatchedException: a when over an enum met a value it has no branch for. */
public class UnknownActionException extends kotlin.NoWhenBranchMatchedException {

    public UnknownActionException() {
        super();
    }
}
