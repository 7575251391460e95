package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Result of a Play services call: it tells its Status.
 */
public interface StatusHolder {
    Status getStatus();
}
