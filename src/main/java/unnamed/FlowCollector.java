package unnamed;

/**
 * The receiver of a flow's values (FlowCollector): emit may suspend until the value is taken.
 */
public interface FlowCollector {
    Object emit(Object value, Holder continuation);
}
