/*
 * A BaseHolder that only adds one capacity value, fixed at construction.
 */
package unnamed;

public final class CapacityHolder extends BaseHolder {
   public final int capacity;

   public CapacityHolder(int capacity) {
      this.capacity = capacity;
   }
}
