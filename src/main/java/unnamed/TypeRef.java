package unnamed;

/** A Kotlin class object (KClass) passed as a type; ClassRef is the one kind that gives its Java class. */
public interface TypeRef extends KClass {
}
