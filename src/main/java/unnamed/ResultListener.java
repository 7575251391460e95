/*
 * Callback pair: onResult receives a result, onFailure receives an error.
 */
package unnamed;

public interface ResultListener {
   void onResult(Object result);

   void onFailure(Object error);
}
