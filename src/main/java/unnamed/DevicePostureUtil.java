/*
 * Gives posture and display-feature access whatever shape the sidecar classes have at run time,
 * public fields or only getter and setter methods. getPosture and getDisplayFeatures fall back to
 * 0 or an empty list when neither route works. getNormalizedPosture maps any posture outside 0–4
 * to 0, and setPosture drops the write instead of failing.
 */
package unnamed;

import androidx.window.sidecar.SidecarDeviceState;
import androidx.window.sidecar.SidecarWindowLayoutInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Reads and writes sidecar posture and display features, falling back to reflection
 * when the fields are not available.
 */
public abstract class DevicePostureUtil {
    public static int getPosture(SidecarDeviceState sidecarDeviceState) {
        // getClass() serves as a null check, so a null argument throws NullPointerException before
        // any fallback is tried.
        sidecarDeviceState.getClass();
        try {
            return sidecarDeviceState.posture;
        } catch (NoSuchFieldError e1) {
            try {
                Object invoke = SidecarDeviceState.class.getMethod("getPosture").invoke(sidecarDeviceState);
                // A null return from the getter throws NullPointerException here, and that
                // exception is not among those caught.
                invoke.getClass();
                return ((Integer) invoke).intValue();
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e2) {
                return 0;
            }
        }
    }

    public static int getNormalizedPosture(SidecarDeviceState sidecarDeviceState) {
        sidecarDeviceState.getClass();
        int posture = getPosture(sidecarDeviceState);
        // Examples: 5 or -1 become 0, and 3 stays 3.
        if (posture < 0 || posture > 4) {
            return 0;
        }
        return posture;
    }

    public static List getDisplayFeatures(SidecarWindowLayoutInfo sidecarWindowLayoutInfo) {
        EmptyCollections emptyCollections = EmptyCollections.INSTANCE;
        sidecarWindowLayoutInfo.getClass();
        try {
            List list = sidecarWindowLayoutInfo.displayFeatures;
            if (list != null) {
                return list;
            }
            // A null field is read as an empty list, so this path never returns null.
            return emptyCollections;
        } catch (NoSuchFieldError e1) {
            try {
                Object invoke = SidecarWindowLayoutInfo.class.getMethod("getDisplayFeatures").invoke(sidecarWindowLayoutInfo);
                invoke.getClass();
                return (List) invoke;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e2) {
                return emptyCollections;
            }
        }
    }

    public static void setPosture(SidecarDeviceState sidecarDeviceState, int i) {
        try {
            sidecarDeviceState.posture = i;
        } catch (NoSuchFieldError e1) {
            try {
                SidecarDeviceState.class.getMethod("setPosture", Integer.TYPE).invoke(sidecarDeviceState, Integer.valueOf(i));
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e2) {

            }
        }
    }
}
