/*
 * Major.minor.patch version with an optional pre-release label, which is printed but ignored by
 * equals and hashCode. Ordering compares a BigInteger taken from the lazy numericValue, so
 * compareTo depends on that initializer rather than reading the three fields directly.
 */
package unnamed;

import java.math.BigInteger;

public final class SemanticVersion implements Comparable {
   public static final SemanticVersion MINIMUM;
   public final int major;
   public final int minor;
   public final int patch;
   public final SynchronizedLazy numericValue;
   public final String preRelease;

   static {
      new SemanticVersion(0, 0, 0, "");
      MINIMUM = new SemanticVersion(0, 1, 0, "");
      new SemanticVersion(1, 0, 0, "");
   }

   public SemanticVersion(int major, int minor, int patch, String preRelease) {
      this.major = major;
      this.minor = minor;
      this.patch = patch;
      this.preRelease = preRelease;
      CaseSupplier initializer = new CaseSupplier(4, this);
      this.numericValue = new SynchronizedLazy(initializer);
   }

   @Override
   public final int compareTo(Object o) {
      SemanticVersion other = (SemanticVersion) o;
      BigInteger value = (BigInteger) this.numericValue.getValue();
      Object otherValue = other.numericValue.getValue();
      return value.compareTo((BigInteger) otherValue);
   }

   /**
    * The pre-release label is not compared, so 1.2.3 and 1.2.3-beta are equal.
    */
   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (!(other instanceof SemanticVersion)) {
         result = false;
      } else {
         SemanticVersion version = (SemanticVersion) other;
         if (this.major == version.major && this.minor == version.minor && this.patch == version.patch) {
            result = true;
         } else {
            result = false;
         }
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // Example: 1.2.3 gives ((527+1)*31+2)*31+3 = 507473.
      return ((527 + this.major) * 31 + this.minor) * 31 + this.patch;
   }

   @Override
   public final String toString() {
      String suffix;
      // A blank pre-release prints as 1.2.3; otherwise a hyphen joins it, as in 1.2.3-beta.
      if (!KotlinTextUtils.isBlank(this.preRelease)) {
         StringBuilder suffixBuilder = new StringBuilder();
         suffixBuilder.append('-');
         suffixBuilder.append(this.preRelease);
         suffix = suffixBuilder.toString();
      } else {
         suffix = "";
      }

      StringBuilder builder = new StringBuilder();
      builder.append(this.major);
      builder.append('.');
      builder.append(this.minor);
      builder.append('.');
      builder.append(this.patch);
      builder.append(suffix);
      return builder.toString();
   }
}
