package unnamed;

/**
 * A class as Kotlin reflection sees it (Kotlin KClass); getJavaClass gives the Java class.
 */
public interface KClass {
    Class getJavaClass();
}
