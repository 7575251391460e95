/*
 * Wraps a Throwable as a serializable SuspendResult value; two Failures are equal when
 * Equality.equal finds their causes equal, the hash code is the cause's, and toString prints
 * Failure(cause).
 */
package unnamed;

import java.io.Serializable;

public final class Failure implements Serializable, SuspendResult {
   public final Throwable cause;

   public Failure(Throwable cause) {
      this.cause = cause;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal;
      if(other instanceof Failure && Equality.equal(this.cause, ((Failure)other).cause)) {
         equal = true;
      } else {
         equal = false;
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      return this.cause.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Failure(");
      builder.append(this.cause);
      builder.append(')');
      return builder.toString();
   }
}
