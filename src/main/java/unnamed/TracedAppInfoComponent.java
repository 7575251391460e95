/*
 * Dependency factory whose kind picks the work: kind 0 calls a ComponentSpec's factory inside an
 * Android trace section named by name. Any other kind reads app or device facts through the
 * container's Context and wraps them with name in a VersionEntry. On that second path the
 * MethodCallHandler's own kind selects target SDK, minimum SDK, device form factor or installer
 * package, and data that is unavailable leaves an empty string.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Trace;

import com.google.firebase.FirebaseCommonRegistrar;

public final class TracedAppInfoComponent implements InstanceFactory {
    public final int kind;
    public final String name;
    /**
     * A ComponentSpec when kind is 0, otherwise a MethodCallHandler.
     */
    public final Object payload;

    public TracedAppInfoComponent(final String name, final Object payload, final int kind) {
        this.kind = kind;
        this.name = name;
        this.payload = payload;
    }

    @Override
    public final Object resolve(final DependencyContainer container) {
        final int kind = this.kind;
        final Object payload = this.payload;
        final String s = this.name;
        switch (kind) {
            case 0: {
                final ComponentSpec spec = (ComponentSpec)payload;
                try {
                    Trace.beginSection(s);
                    return spec.factory.resolve(container);
                }
                finally {
                    // Runs in finally so the section is closed even when the factory throws; begin
                    // and end must pair on the same thread.
                    Trace.endSection();
                }
            }
            default: {
                final MethodCallHandler methodCallHandler = (MethodCallHandler)payload;
                final Context context = (Context)container.get(Context.class);
                // Stays empty when the requested fact is unavailable, so the VersionEntry is still
                // created.
                String value = "";
                switch (methodCallHandler.kind) {
                    default: {
                        // Kinds other than 17, 18 and 19 report the installer package, passed
                        // through FirebaseCommonRegistrar.a; when getInstallerPackageName yields
                        // null, the value stays empty.
                        final String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            value = FirebaseCommonRegistrar.a(installerPackageName);
                            break;
                        }
                        break;
                    }
                    case 17: {
                        final ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            value = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        break;
                    }
                    case 18: {
                        final ApplicationInfo applicationInfo2 = context.getApplicationInfo();
                        if (applicationInfo2 != null) {
                            value = String.valueOf(applicationInfo2.minSdkVersion);
                            break;
                        }
                        break;
                    }
                    case 19: {
                        // The checks run in the order tv, watch, auto, embedded and the first
                        // match wins, so a device declaring both television and watch features
                        // reports tv; no match gives an empty value.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            value = "watch";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            value = "auto";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            value = "embedded";
                            break;
                        }
                        break;
                    }
                }
                return new VersionEntry(s, value);
            }
        }
    }
}
