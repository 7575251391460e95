package unnamed;

/** Target of TaskRunnable kind 15: the connection in wrapper was lost. */
public final class ServiceHolder {
    public final ServiceWrapper wrapper;

    public ServiceHolder(ServiceWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
