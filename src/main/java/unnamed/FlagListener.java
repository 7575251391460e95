package unnamed;

import com.google.common.util.concurrent.AbstractFuture;

/**
 * Registration of a flag-update listener with the device's flag service. That service is not part
 * of this build, so the registration fails at once and flags keep their defaults.
 */
public final class FlagListener extends AbstractFuture<Object> {
    public FlagListener() {
        setException(new IllegalStateException("No flag service on this device; flag updates cannot be registered."));
    }
}
