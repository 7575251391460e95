package unnamed;

/** Name of {@link ComponentContainer} that {@link ComponentCreator#createComponent} receives. */
public interface ComponentProvider extends ComponentContainer {
}
