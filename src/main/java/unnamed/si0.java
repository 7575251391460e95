package unnamed;

public final class si0 extends ChildCancelPolicyJob {
   @Override
   public final boolean y(Throwable cause) {
      return false;
   }
}
