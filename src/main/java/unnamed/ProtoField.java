/*
 * Annotation retained at runtime that carries per-field encoding metadata; only type has no
 * default, so every use must set it, and tagNumber defaults to -1.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProtoField {
   LinkKind cls() default LinkKind.AUTOMATIC;

   FieldType elementType() default FieldType.ANY;

   int index() default 0;

   boolean optional() default false;

   int tagNumber() default -1;

   TaggingMode tagging() default TaggingMode.NORMAL;

   FieldType type();
}
