package unnamed;

/**
 * A value made once: either given up front or built by the provider on the first get, which later
 * calls return without asking the provider again. The provider is dropped once used.
 */
public class LazyValue implements LazyProvider {
    public volatile Object value;
    public volatile LazyProvider provider;

    public LazyValue(Object value) {
        this.value = value;
    }

    public LazyValue(LazyProvider provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        Object result = this.value;
        if (result == null) {
            synchronized (this) {
                result = this.value;
                if (result == null) {
                    result = this.provider.get();
                    this.value = result;
                    this.provider = null;
                }
            }
        }
        return result;
    }
}
