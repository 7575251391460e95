package unnamed;

/** Completes a scheduled future with the task's result or its failure. */
public interface TaskListener {
    void set(Object value);

    void setException(Throwable error);
}
