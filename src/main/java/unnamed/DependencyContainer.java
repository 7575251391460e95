package unnamed;

/** Name of {@link ComponentContainer} that {@link InstanceFactory#resolve} receives. */
public interface DependencyContainer extends ComponentContainer {
}
