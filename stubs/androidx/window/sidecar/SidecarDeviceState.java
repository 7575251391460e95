// Stand-in for the window sidecar's SidecarDeviceState: the device posture reported by a vendor sidecar.
package androidx.window.sidecar;

/** Posture 0 is unknown, 1 closed, 2 half opened, 3 opened, 4 flipped. */
public final class SidecarDeviceState {
    public static final int POSTURE_UNKNOWN = 0;
    public static final int POSTURE_CLOSED = 1;
    public static final int POSTURE_HALF_OPENED = 2;
    public static final int POSTURE_OPENED = 3;
    public static final int POSTURE_FLIPPED = 4;

    public int posture = POSTURE_UNKNOWN;
}
