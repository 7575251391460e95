package unnamed;

/** Key type of the component that publishes the user agent ({@link UserIdentity}). */
public interface PublisherComponent {
}
