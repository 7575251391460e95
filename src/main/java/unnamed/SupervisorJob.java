/*
 * A ChildCancelPolicyJob whose y answers false for every throwable.
 */
package unnamed;

public final class SupervisorJob extends ChildCancelPolicyJob {
   @Override
   public final boolean y(Throwable cause) {
      return false;
   }
}
