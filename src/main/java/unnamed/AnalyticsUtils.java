package unnamed;

import java.security.SecureRandom;
import java.util.Random;

/** Measurement helpers: one SecureRandom, made on first use. */
public final class AnalyticsUtils {
    public SecureRandom random;

    public synchronized Random getRandom() {
        if (this.random == null) {
            this.random = new SecureRandom();
        }
        return this.random;
    }
}
