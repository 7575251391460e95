/*
 * Enumerates four task outcomes, each carrying a fixed integer code from zero.
 */
package unnamed;

public enum TaskStatus {
    UNKNOWN(0),
    SUCCESS(1),
    FAILURE(2),
    BACKOFF(3);

    public final int code;

    TaskStatus(int i) {
        this.code = i;
    }
}
