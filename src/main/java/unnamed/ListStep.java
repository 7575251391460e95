package unnamed;

import java.util.List;

/**
 * A store's initialization step. Kind 3 runs the migrations in order, each mapping the data to its
 * migrated form.
 */
public final class ListStep {
    public final List migrations;
    public final Object continuation;
    public final int kind;

    public ListStep(List migrations, Object continuation, int kind) {
        this.migrations = migrations;
        this.continuation = continuation;
        this.kind = kind;
    }

    public final Object invoke(Object data) {
        Object migrated = data;
        for (Object migration : this.migrations) {
            migrated = ((FrameHandler) migration).invoke(migrated);
        }
        return migrated;
    }
}
