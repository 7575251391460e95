package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Atomic access to the fields of a job: parentHandle is the link to its parent (BaseJob.parentHandle).
 */
public final class JobFields {
    public static final AtomicReferenceFieldUpdater parentHandle = AtomicReferenceFieldUpdater.newUpdater(BaseJob.class, ParentHandle.class, "parentHandle");

    private JobFields() {
    }
}
