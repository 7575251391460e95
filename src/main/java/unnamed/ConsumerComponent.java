package unnamed;

/** Key type of the components that consume heartbeats (a set key; DefaultController receives them all). */
public interface ConsumerComponent {
}
