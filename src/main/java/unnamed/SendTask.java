package unnamed;

import android.content.Context;

import com.belnolia.belnolia_crm.CrmAssistantService;

import java.util.Collections;

/**
 * Run on the main thread when the state of assistant jobs changed: the running assistant
 * service redraws its notification (or stops when no job is left) and Dart is told with the
 * event assistantJobsChanged, after which it reads assistantWorkStatus.
 */
public final class SendTask implements CancelCheck {
    public final Context context;
    public final int kind;

    public SendTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final Object run() {
        CrmAssistantService service = (CrmAssistantService) AssistantRuntime.serviceRef.get();
        if (service != null) {
            service.refresh();
        }
        AssistantRuntime.emit("assistantJobsChanged", Collections.emptyMap());
        return Unit.INSTANCE;
    }
}
