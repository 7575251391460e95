package unnamed;

/** Type of TaskQueue.listener; TaskQueue keeps the reference only. */
public interface CommandListener {
}
