package unnamed;

/** The callback an ObserverRegistry is made for. */
public interface ObserverCallback {
}
