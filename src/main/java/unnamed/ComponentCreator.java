package unnamed;

/** Name of {@link InstanceFactory} whose method is createComponent. */
public interface ComponentCreator extends InstanceFactory {
    Object createComponent(ComponentProvider container);

    @Override
    default Object resolve(DependencyContainer container) {
        return createComponent((ComponentProvider) container);
    }
}
