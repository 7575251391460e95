/*
 * A Play services client that issues FIDO2 requests and reports whether the services can be used
 * on the device. fido2Request declares the passkey feature, turns off auto-resolution and wraps
 * the given request in a result transform before executing it. getAvailability runs its check once
 * and keeps the outcome in a static field shared by every instance.
 */
package unnamed;

import android.content.Context;

import androidx.credentials.playservices.HiddenActivity;

public final class PlayServicesCredentialClient extends ClientBase {
    public static final ArgumentMap FIDO2_API = new ArgumentMap("Fido.FIDO2_API", new ClientFactory(8), new FollowUpReminders(19));
    public static final ArgumentMap TELEMETRY_API = new ArgumentMap("ClientTelemetry.API", new ClientFactory(2), new FollowUpReminders(19));
    /**
     * Starts at 1. The first getAvailability call stores 2, 3 or 4 here, and later calls on any
     * instance return it without checking again.
     */
    public static int availabilityCache = 1;

    public TaskHandle fido2Request(final IdListParcel request) {
        final RequestBuilder builder = RequestBuilder.create();
        // The request states that it needs the passkey feature.
        builder.features = new Feature[]{PasskeyFeature.FEATURE};

        builder.autoResolve = false;
        // ResultTransform(17, request) carries the caller's request into the built call.
        builder.transform = new ResultTransform(17, request);
        return this.execute(2, builder.build());
    }

    // 1 means not yet checked; the result is cached for all instances.
    public synchronized int getAvailability() {
        int availability = PlayServicesCredentialClient.availabilityCache;
        if (availability == 1) {
            final Context context = this.context;
            final AvailabilityChecker availabilityChecker = GoogleApis.INSTANCE;
            // A result of 0 is cached as 4.
            final int availabilityResult = availabilityChecker.isAvailable(context, 12451000);
            if (availabilityResult == 0) {
                availability = 4;
                PlayServicesCredentialClient.availabilityCache = 4;
            } else if (availabilityChecker.errorResolution(availabilityResult, context, null) == null
                    && PackageUtils.packageVersion(context, "com.google.android.gms.auth.api.fallback") != 0) {
                availability = 3;
                PlayServicesCredentialClient.availabilityCache = 3;
            } else {
                availability = 2;
                PlayServicesCredentialClient.availabilityCache = 2;
            }
        }

        return availability;
    }

    public PlayServicesCredentialClient(final Context context,
                                        final HiddenActivity activity,
                                        final ArgumentMap api,
                                        final ClientCallbacks callbackDispatcher,
                                        final ClientOptions requestOptions) {
        super(context, activity, api,
                callbackDispatcher,
                requestOptions
        );
    }
}
