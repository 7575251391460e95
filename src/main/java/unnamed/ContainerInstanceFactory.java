package unnamed;

/** Obfuscated name of {@link InstanceFactory}: e(container) builds the instance. */
public interface ContainerInstanceFactory extends InstanceFactory {
    Object e(QualifiedComponentContainer container);

    @Override
    default Object resolve(DependencyContainer container) {
        return e((QualifiedComponentContainer) container);
    }
}
