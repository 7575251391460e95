package unnamed;

/** An open trace entry; close ends it. */
public interface EntryHandle extends AutoCloseable {
    @Override
    void close();
}
