// Stand-in for Credential Manager's Play services HiddenActivity: with no Google account or credential here, every request ends in failure.
package androidx.credentials.playservices;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import unnamed.FollowUpReminders;

/**
 * Invisible activity that runs one credential request given in its intent (EXTRA_TYPE, and the
 * ResultReceiver in EXTRA_RESULT_RECEIVER that gets the outcome) and finishes. The device has no
 * Google account or saved credential for Play services to offer, so a create request ends with
 * CREATE_UNKNOWN and any other request with GET_NO_CREDENTIALS, as the real flow does then.
 */
public class HiddenActivity extends Activity {
    public static final String EXTRA_TYPE = "TYPE";
    public static final String EXTRA_RESULT_RECEIVER = "RESULT_RECEIVER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        if (receiver != null) {
            if (type != null && type.startsWith("CREATE")) {
                FollowUpReminders.sendFailure(receiver, "CREATE_UNKNOWN", "No Google account is available to save the credential.");
            } else {
                FollowUpReminders.sendFailure(receiver, "GET_NO_CREDENTIALS", "No credentials available.");
            }
        }
        finish();
    }
}
