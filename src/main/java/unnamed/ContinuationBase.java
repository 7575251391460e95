package unnamed;

/**
 * Base of the lambdas (Lambda and SuspendLambda): arity is the number of arguments the lambda
 * takes, and kotlin-stdlib reads it through getArity. A suspend lambda also overrides j, which
 * makes a fresh instance bound to a completion and an argument, and m, its body, which resuming
 * the instance runs.
 */
public abstract class ContinuationBase extends ContinuationImpl implements kotlin.jvm.internal.FunctionBase {
    public final int arity;

    public ContinuationBase(int arity) {
        this(arity, null);
    }

    public ContinuationBase(int arity, Holder completion) {
        super(completion);
        this.arity = arity;
    }

    /** The number of arguments, as kotlin-stdlib's arity checks read it. */
    @Override
    public final int getArity() {
        return this.arity;
    }

    /** A fresh instance of this suspend lambda that will run with value and resume completion. */
    public Holder j(Holder completion, Object value) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    /** The body of this suspend lambda. */
    public Object m(Object result) {
        throw new UnsupportedOperationException(getClass().getName() + " is not a suspend lambda");
    }

    @Override
    public final Object invokeSuspend(Object result) {
        return m(result);
    }
}
