/*
 * A single callback class whose behaviour depends on kind, with three captured objects whose types
 * also depend on kind. Kind 0 handles element starts while parsing shared strings. Kind 1 runs an
 * activity-result callback and then processes a pending session. Any other kind turns an activity
 * result into either a background action or a cancellation reply.
 */
package unnamed;

import android.content.Intent;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class TaggedCallback implements Function2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaggedCallback(int i, Object obj, Object obj2, Object obj3) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    /**
     * Hands an activity result (result code and data) to the callback.
     */
    public final void deliver(int resultCode, Intent data) {
        invoke(resultCode, data);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                // Element start while parsing shared strings: "si" opens a new string, "t" holds its text.
                ArrayList list = (ArrayList) first;
                ObjectHolder textHolder = (ObjectHolder) second;
                BooleanHolder inText = (BooleanHolder) third;
                String tagName = (String) obj;
                if (tagName.equals("si")) {
                    // Once 50000 strings are collected, a new "si" element is refused with an
                    // error, which caps how many strings one document can yield.
                    if (list.size() >= 50000) {
                        MethodCallHandler.throwIllegalArgumentMessage("document_string_limit");
                        return null;
                    }
                    textHolder.value = new StringBuilder();
                }
                // Assigned on every element start, so inText is true only inside a "t" element and
                // becomes false after any other start tag.
                inText.value = tagName.equals("t");
                return Unit.INSTANCE;
            }
            case 1: {
                Function2 callback = (Function2) first;
                String pending = (String) second;
                MainActivity activity = (MainActivity) third;
                Integer integer = (Integer) obj;
                Intent intent = (Intent) obj2;
                try {
                    callback.invoke(integer, intent);
                } finally {
                    if (pending != null) {
                        activity.pendingSessionId = pending;
                        activity.processPendingSession();
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                MethodResult result = (MethodResult) first;
                MainActivity activity = (MainActivity) second;
                AccountSession session = (AccountSession) third;
                int resultCode = (Integer) obj;
                Intent intent = (Intent) obj2;
                // Proceeds only on result code -1 with an intent that carries a data URI. A null
                // intent, missing data or any other code replies {"cancelled": true}.
                if (resultCode == -1 && (intent != null ? intent.getData() : null) != null) {
                    MainActivity.runInBackground(activity, result, new PendingAction(3, activity, session, intent));
                } else {
                    Map map = Collections.singletonMap("cancelled", Boolean.TRUE);
                    result.success(map);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
