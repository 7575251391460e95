/*
 * Abstract callback that receives a ResultData through its single handle method.
 */
package unnamed;

public abstract class ResultHandler {
   public abstract void handle(ResultData data);
}
