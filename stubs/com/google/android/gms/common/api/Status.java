// Stand-in for Play services' Status: the outcome code and message of a Play services API call.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

import java.util.Arrays;
import java.util.Objects;

import unnamed.ApiResult;
import unnamed.ConnectionStatus;

/**
 * Outcome of an API call. Codes 0 and below are success; the others follow the common status
 * codes (8 internal error, 10 developer error, 14 interrupted, 15 timeout, 16 cancelled,
 * 17 API not connected). g, when set, starts the activity that can resolve the failure.
 */
public final class Status implements ApiResult {
    /** Success. */
    public static final Status i = new Status(0, null, null, null);
    /** The wait for the result was interrupted. */
    public static final Status j = new Status(14, null, null, null);
    /** The wait for the result timed out. */
    public static final Status l = new Status(15, null, null, null);
    /** The call was cancelled. */
    public static final Status m = new Status(16, null, null, null);

    public final int code;
    public final String message;
    public final PendingIntent g;
    public final ConnectionStatus connectionStatus;

    public Status(int code, String message, PendingIntent resolution, ConnectionStatus connectionStatus) {
        this.code = code;
        this.message = message;
        this.g = resolution;
        this.connectionStatus = connectionStatus;
    }

    /** True for a success code (0 or below). */
    public final boolean c() {
        return this.code <= 0;
    }

    @Override
    public final Status getStatus() {
        return this;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Status)) {
            return false;
        }
        Status other = (Status) obj;
        return this.code == other.code && Objects.equals(this.message, other.message)
                && Objects.equals(this.g, other.g) && Objects.equals(this.connectionStatus, other.connectionStatus);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.code, this.message, this.g, this.connectionStatus});
    }

    @Override
    public final String toString() {
        return "Status{statusCode=" + (this.message != null ? this.message : statusName(this.code)) + ", resolution=" + this.g + "}";
    }

    private static String statusName(int code) {
        switch (code) {
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 10:
                return "DEVELOPER_ERROR";
            case 14:
                return "INTERRUPTED";
            case 15:
                return "TIMEOUT";
            case 16:
                return "CANCELED";
            case 17:
                return "API_NOT_CONNECTED";
            default:
                return "unknown status code: " + code;
        }
    }
}
