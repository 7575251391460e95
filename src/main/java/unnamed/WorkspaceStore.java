package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * Per-business stores a business reset reads and clears, one instance each: REGISTRY the local
 * business catalog, SCHEDULER the assistant job ledger, RECORDS the reminders, INDEX the caller
 * drafts and DEFAULT the cached workspaces. Each call passes to the store's own object, so it takes
 * that store's lock.
 */
public final class WorkspaceStore {
    public static final WorkspaceStore REGISTRY = new WorkspaceStore(0);
    public static final WorkspaceStore SCHEDULER = new WorkspaceStore(1);
    public static final WorkspaceStore RECORDS = new WorkspaceStore(2);
    public static final WorkspaceStore INDEX = new WorkspaceStore(3);
    public static final WorkspaceStore DEFAULT = new WorkspaceStore(4);

    public final int kind;

    public WorkspaceStore(int kind) {
        this.kind = kind;
    }

    /** The local businesses {id, name, ownerId}; the same as FollowUpReminders.loadLocalBusinesses. */
    public ArrayList listBusinesses(Context context) {
        try {
            return FollowUpReminders.KIND_3.loadLocalBusinesses(context);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** The account owning a local business; the same as FollowUpReminders.ownerIdOf. */
    public String ownerOf(Context context, String businessId) {
        try {
            return FollowUpReminders.KIND_3.ownerIdOf(context, businessId);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Cancels the business's assistant jobs and their alarms and starts a new access epoch; the
     * same as AssistantJobs.resetWorkspace.
     */
    public void cancelAll(Context context, String businessId) {
        try {
            AssistantJobs.INSTANCE.resetWorkspace(context, businessId);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * RECORDS: the business's reminders with their alarms and notifications; INDEX: its caller
     * drafts (FollowUpReminders.clearWorkspaceData of KIND_8 and KIND_4).
     */
    public void clear(Context context, String businessId) {
        try {
            (kind == 3 ? FollowUpReminders.KIND_4 : FollowUpReminders.KIND_8).clearWorkspaceData(context, businessId);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Business id to cached workspace text; the same as CloudAccountManager.loadWorkspaces. */
    public Map loadWorkspaces(Context context) {
        try {
            return CloudAccountManager.kind9.loadWorkspaces(context);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
