package unnamed;

public final class si0 extends b10 {
   @Override
   public final boolean y(Throwable cause) {
      return false;
   }
}
