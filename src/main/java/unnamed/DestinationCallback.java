package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Collections;

/**
 * Result of a CREATE_DOCUMENT picker whose chosen document is written in the background: with a
 * document (RESULT_OK, -1) run() goes to the background executor with destination set; a cancelled
 * picker answers {cancelled: true}.
 */
public abstract class DestinationCallback implements Function2, Action {
    public final MethodResult result;
    public final MainActivity activity;
    public Uri destination;

    protected DestinationCallback(MethodResult result, MainActivity activity) {
        this.result = result;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object resultCode, Object data) {
        Uri uri = data != null ? ((Intent) data).getData() : null;
        if ((Integer) resultCode == -1 && uri != null) {
            destination = uri;
            MainActivity.runInBackground(activity, result, this);
        } else {
            result.success(Collections.singletonMap("cancelled", Boolean.TRUE));
        }
        return Unit.INSTANCE;
    }
}
