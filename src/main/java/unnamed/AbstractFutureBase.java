package unnamed;

/** Base of the futures that run their own task; all its behaviour is BaseFuture's. */
public abstract class AbstractFutureBase extends BaseFuture {
}
