/*
 * Provides one shared ScheduleLevel built with the value 2, reachable as INSTANCE.
 */
package unnamed;

public final class SingletonScheduler extends ScheduleLevel {

    public static final SingletonScheduler INSTANCE = new SingletonScheduler(2);

    public SingletonScheduler(int value) {
        super(value);
    }
}
