/*
 * Abstract Value subclass holding one shared constant, DEFAULT_FLAG, set to 0.
 */
package unnamed;

public abstract class CoroutineDispatcherBase extends Value {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

}
