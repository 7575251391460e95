package unnamed;

/** A property reference (Kotlin KProperty): a callable that names a property. */
public interface ReflectedProperty extends KCallable {
}
