package unnamed;

/** Lazy value of kind 3: the owner's HandlesModel, created on first use and then kept by the owner. */
public final class DeferredValue implements Task {
    public static final String HANDLES_KEY = "androidx.lifecycle.internal.SavedStateHandlesVM";
    public final int kind;
    public final Object target;

    public DeferredValue(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object run() {
        StoreOwner owner = (StoreOwner) this.target;
        synchronized (owner.models) {
            Object model = owner.models.get(HANDLES_KEY);
            if (model == null) {
                model = new HandlesModel();
                owner.models.put(HANDLES_KEY, model);
            }
            return model;
        }
    }
}
