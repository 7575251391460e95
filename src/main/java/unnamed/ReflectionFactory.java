package unnamed;

/** Kotlin's reflection factory: makes the class object (KClass) of a Java class. */
public final class ReflectionFactory {
    public static final ReflectionFactory INSTANCE = new ReflectionFactory();

    private ReflectionFactory() {
    }

    public static KClass createClass(Class javaClass) {
        return new ClassReference(javaClass);
    }
}
