package unnamed;

/**
 * Name some callers cast a TypeRef to; the same thing as ClassReference.
 */
public class ClassRef extends ClassReference {
    public ClassRef(Class jClass) {
        super(jClass);
    }
}
