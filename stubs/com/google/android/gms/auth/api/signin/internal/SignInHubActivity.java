// Stand-in for Play services' sign-in activity: with no Google account on the device, sign-in ends cancelled.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity that runs a Google sign-in and returns its outcome. The device has no Google account
 * that Play services could offer, so it ends at once with RESULT_CANCELED, the result callers
 * handle as a cancelled sign-in.
 */
public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
