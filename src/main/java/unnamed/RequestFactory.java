/*
 * Builds a request for a permit in the current request environment.
 */
package unnamed;

import java.util.HashMap;
import java.util.Random;

public abstract class RequestFactory {

    public static final int DEFAULT_VALUE = 0;

    static {
        Math.abs(new Random().nextInt());
        new HashMap<>();
    }

    public static final Request createRequest(Permit permit) {

        RequestEnvironment manager = RequestEnvironments.current();
        // Every request gets the fixed arguments 23 and false.
        return new Request(manager, permit, 23, false);
    }

}
