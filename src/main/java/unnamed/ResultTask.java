package unnamed;

import android.content.Intent;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Map;

/**
 * Answers a method call when a screen or a started piece of work finishes, chosen by kind.
 * As an activity result (result code, data): 0 the screen-lock check, true when unlocked;
 * 1 the caller ID role request, null when granted and the permission-denied error otherwise;
 * 6 the Google account chooser, {name, type} of the chosen account or null when cancelled.
 * As a completion (value, error), also reachable as complete: 2 wake listening start and
 * 3 live call start, replying the value or the error.
 */
public final class ResultTask implements Function2 {
    public final MainActivity activity;
    public final MethodResult result;
    public final int kind;

    public ResultTask(MainActivity activity, MethodResult result, int kind) {
        this.activity = activity;
        this.result = result;
        this.kind = kind;
    }

    public ResultTask(MethodResult result, int kind) {
        this(null, result, kind);
    }

    public final void complete(Object value, Exception error) {
        invoke(value, error);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        MethodResult result = this.result;
        switch (this.kind) {
            case 0:
                result.success((Integer) first == -1);
                return Unit.INSTANCE;
            case 1:
                if ((Integer) first == -1) {
                    result.success(null);
                } else {
                    result.error("PERMISSION_DENIED", "Permission was not granted. You can enable it in Android app settings.", null);
                }
                return Unit.INSTANCE;
            case 2:
            case 3:
                if (second != null) {
                    MainActivity.replyWithError(result, (Exception) second);
                } else {
                    result.success(first);
                }
                return Unit.INSTANCE;
            default: {
                Intent data = (Intent) second;
                String account = data != null ? data.getStringExtra("authAccount") : null;
                if ((Integer) first != -1 || account == null || account.isEmpty()) {
                    result.success(null);
                    return Unit.INSTANCE;
                }
                String type = data.getStringExtra("accountType");
                Map chosen = MapUtils.mapOf(new Pair("name", account), new Pair("type", type != null ? type : "com.google"));
                result.success(chosen);
                return Unit.INSTANCE;
            }
        }
    }
}
