package unnamed;

/** Name of {@link InstanceFactory} that takes a {@link DependencyResolver}. */
public interface ExecutorResolver extends InstanceFactory {
    Object resolve(DependencyResolver container);

    @Override
    default Object resolve(DependencyContainer container) {
        return resolve((DependencyResolver) container);
    }
}
