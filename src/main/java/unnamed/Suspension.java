package unnamed;

/**
 * The suspension marker under another name; COROUTINE_SUSPENDED is CoroutineIntrinsics'.
 */
public final class Suspension extends CoroutineIntrinsics {
    private Suspension() {
    }
}
