package unnamed;

/**
 * This is a single-method callback that receives one untyped result.
 */
public interface ResultCallback2 {
  void onResult(Object obj);
}
