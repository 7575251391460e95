package unnamed;

/**
 * A channel (Channel): send and receive may suspend, trySend and tryReceive never do and answer
 * a FailedResult when they cannot happen now. After close, sends fail at once and receives take
 * the elements left, then fail; close with cancel also drops those elements. Companion holds the
 * special capacities.
 */
public interface Declaration {
    Companion Companion = new Companion();

    Object send(Object element, Holder continuation);

    Object trySend(Object element);

    Object receive(Holder continuation);

    Object tryReceive();

    boolean close(Throwable cause, boolean cancel);

    /** Special capacities (Channel.Factory). */
    final class Companion {
        public static final int UNLIMITED = Integer.MAX_VALUE;
        public static final int RENDEZVOUS = 0;
        public static final int CONFLATED = -1;
        public static final int BUFFERED = -2;

        private Companion() {
        }
    }
}
