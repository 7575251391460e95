package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Map;

/**
 * The session check of a call recording import (kind 4): the account and business must still be
 * those the recording was chosen under; the same as ActivityTask of the same kind.
 */
public final class ActivityCallback implements Task {
    public final ActivityTask check;

    public ActivityCallback(int kind, MainActivity activity, Map options, FileSelectionScope scope) {
        this.check = new ActivityTask(kind, activity, options, scope);
    }

    @Override
    public final Object call() {
        return check.call();
    }
}
