/*
 * Declares a single method through which implementers supply a Bundle.
 */
package unnamed;

import android.os.Bundle;

public interface BundleProvider {
   Bundle getBundle();
}
