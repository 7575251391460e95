/*
 * Callback that receives a single result value of any type through onResult.
 */
package unnamed;

public interface ObjectResultCallback {
  void onResult(Object obj);
}
