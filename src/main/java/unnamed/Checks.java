package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks that throw when they fail (Kotlin intrinsics and Guava preconditions), the channel's
 * CLOSED marker, and the answer to the subscription (billing) calls.
 */
public final class Checks {
    /** Marker a channel segment slot holds once the channel is closed. */
    public static final StateMarker CLOSED = new StateMarker(1, "CLOSED");

    private Checks() {
    }

    /** True when both are null or first.equals(second). */
    public static boolean areEqual(Object first, Object second) {
        return Equality.areEqual(first, second);
    }

    /** Throws IllegalArgumentException with the message. */
    public static void throwIllegalArgumentMessage(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalArgument(message);
    }

    /** Throws UninitializedPropertyAccessException for the lateinit property with this name. */
    public static void throwUninitialized(String propertyName) {
        Equality.throwUninitialized(propertyName);
    }

    /** Throws IllegalStateException with the message. */
    public static void fail(String message) {
        kotlin.jvm.internal.Intrinsics.throwIllegalState(message);
    }

    /** Throws IllegalArgumentException for an element met twice, e.g. "duplicate element: a". */
    public static void fail(Object element, String prefix) {
        throw new IllegalArgumentException(prefix + element);
    }

    /** Throws NullPointerException when reference is null. */
    public static Object checkNotNull(Object reference) {
        return com.google.common.base.Preconditions.checkNotNull(reference);
    }

    /** Throws NullPointerException with the template, %s filled with the argument, when reference is null. */
    public static Object checkNotNull(Object reference, String template, Object argument) {
        return com.google.common.base.Preconditions.checkNotNull(reference, template, argument);
    }

    /** Throws IndexOutOfBoundsException unless 0 <= index <= size. */
    public static int checkPositionIndex(int index, int size) {
        return com.google.common.base.Preconditions.checkPositionIndex(index, size);
    }

    /**
     * Answers the subscription calls (AllowedMethods). This build has no Play Billing client, so
     * nothing is ever bought: the status and restore calls report no active subscription, no
     * offers are listed, and a purchase fails.
     */
    public static void handleAllowed(ArgumentMap call, MethodResult result, MainActivity activity) {
        String method = (String) call.method;
        Map unpaid = new LinkedHashMap();
        unpaid.put("available", Boolean.FALSE);
        unpaid.put("active", Boolean.FALSE);
        switch (method == null ? "" : method) {
            case "billingStatus":
            case "restoreSubscriptions":
                result.success(unpaid);
                return;
            case "querySubscriptionOffers":
                result.success(Collections.emptyList());
                return;
            case "launchSubscriptionPurchase":
                result.error("CRM_ACTION_FAILED", "Google Play billing is not available in this build.", null);
                return;
            default:
                result.notImplemented();
        }
    }
}
