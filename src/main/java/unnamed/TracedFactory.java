package unnamed;

/**
 * Obfuscated name of the traced factory: runs the component's own factory inside a trace section
 * named after it (see {@link TracedAppInfoComponent} kind 0, which does the work).
 */
public final class TracedFactory implements ContainerInstanceFactory {
    public final String name;
    public final RegistrarComponent component;
    public final int kind;

    public TracedFactory(String name, RegistrarComponent component, int kind) {
        this.name = name;
        this.component = component;
        this.kind = kind;
    }

    @Override
    public Object e(QualifiedComponentContainer container) {
        return new TracedAppInfoComponent(this.name, this.component, this.kind).resolve((DependencyContainer) container);
    }
}
