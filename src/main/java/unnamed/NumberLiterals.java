/*
 * Checks, without parsing, whether a string is a Java-style floating-point literal. The
 * hexadecimal branch and the decimal branch each leave start at the first unread character. A
 * shared tail then accepts an exponent and an f or d suffix.
 */
package unnamed;

public abstract class NumberLiterals extends ParserBase {
   // Screens a string for a floating-point literal: decimal or hexadecimal form, NaN or Infinity,
   // with an optional sign, exponent and f/d suffix.
   public static final boolean isValidNumber(String input) {
      int end = input.length() - 1;
      int start;
      // Characters at or below space count as whitespace and are trimmed from both ends; input
      // that is all whitespace is rejected.
      for (start = 0; start <= end && input.charAt(start) <= ' '; start++) {
      }

      if (start > end) {
         return false;
      }

      for (; end > start && input.charAt(end) <= ' '; end--) {
      }

      if (input.charAt(start) == '+' || input.charAt(start) == '-') {
         start++;
      }

      if (start > end) {
         return false;
      }

      int hex;
      // A lone 0 is valid. 0x or 0X switches to the hexadecimal branch, because OR-ing with 32
      // lowers an ASCII letter.
      if (input.charAt(start) == '0') {
         int next = start + 1;
         if (next > end) {
            return true;
         }

         if ((input.charAt(next) | 32) == 120) {
            start += 2;
            int position;
            for (position = start; position <= end; position++) {
               char digit = input.charAt(position);
               // Subtracting and then masking to 16 bits turns characters below the range into
               // large values, so one unsigned compare tests for 0-9 and another for a-f.
               if ((digit - 48 & '\uffff') >= 10 && ((digit | 32) - 97 & '\uffff') >= 6) {
                  break;
               }
            }

            int hasIntegerDigits = start != position ? 1 : 0;
            if (position <= end) {
               int hasFractionDigits;
               if (input.charAt(position) == '.') {
                  position++;
                  int fractionEnd;
                  for (fractionEnd = position; fractionEnd <= end; fractionEnd++) {
                     char digit = input.charAt(fractionEnd);
                     if ((digit - 48 & '\uffff') >= 10 && ((digit | 32) - 97 & '\uffff') >= 6) {
                        break;
                     }
                  }

                  hasFractionDigits = position != fractionEnd ? 1 : 0;
                  position = fractionEnd;
               } else {
                  hasFractionDigits = 0;
               }

               // A hex mantissa needs a digit before or after the point and must not end the
               // string, so a hex literal always has to go on to a binary exponent.
               if (hasIntegerDigits != 0 || hasFractionDigits != 0) {
                  start = position;
               } else {
                  start = -1;
               }
            } else {
               start = -1;
            }

            if (start == -1 || start > end) {
               return false;
            }

            hex = 1;
         } else {
            hex = 0;
         }
      } else {
         hex = 0;
      }

      if (hex == 0) {
         int position;
         for (position = start; position <= end && (input.charAt(position) - 48 & '\uffff') < 10; position++) {
         }

         int hasIntegerDigits = start != position ? 1 : 0;
         if (position > end) {
            start = position;
         } else {
            int hasFractionDigits;
            if (input.charAt(position) == '.') {
               position++;
               for (start = position; start <= end && (input.charAt(start) - 48 & '\uffff') < 10; start++) {
               }

               if (position != start) {
                  hasFractionDigits = 1;
               } else {
                  hasFractionDigits = 0;
               }
            } else {
               start = position;
               hasFractionDigits = 0;
            }

            // With no digits at all, the rest must be exactly NaN (3 chars) or Infinity (8 chars),
            // as checked by matchRegion.
            if (hasIntegerDigits == 0 && hasFractionDigits == 0) {
               String special;
               if (end == start + 2) {
                  special = "NaN";
               } else if (end == start + 7) {
                  special = "Infinity";
               } else {
                  special = null;
               }

               if (special == null || KotlinTextUtils.matchRegion(input, special, start, false) != start) {
                  start = -1;
               } else {
                  start = end + 1;
               }
            }
         }

         if (start == -1) {
            return false;
         }

         // When the trimmed text is fully consumed, a plain decimal such as 12, .5 or 1. is valid.
         if (start > end) {
            return true;
         }
      }

      int next = start + 1;
      int marker = input.charAt(start) | 32;
      // The next char must be e, or p for hex; otherwise only one trailing f or d after a decimal
      // is allowed, as in 2.5f.
      if (marker != (hex != 0 ? 112 : 101)) {
         return hex == 0 && (marker == 102 || marker == 100) && next > end;
      }

      if (next > end) {
         return false;
      }

      if (input.charAt(next) == '+' || input.charAt(next) == '-') {
         next = start + 2;
         if (next > end) {
            return false;
         }
      }

      // The exponent needs at least one digit after its optional sign, and at most one f or d may
      // follow it, as in 0x1p3d.
      int exponentStart = next;
      for (; next <= end && (input.charAt(next) - 48 & '\uffff') < 10; next++) {
      }

      if (next > end) {
         return true;
      }

      // Example 1.5e3f: the mantissa stops at e (index 3), the digit 3 ends the exponent at index
      // 5, which is the last index, and f is accepted.
      if (next == end && next != exponentStart) {
         int suffix = input.charAt(next) | 32;
         return suffix == 102 || suffix == 100;
      }

      return false;
   }
}
