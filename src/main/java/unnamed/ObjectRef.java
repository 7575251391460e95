package unnamed;

/**
 * Kotlin Ref.ObjectRef under another name; the same thing as ObjectHolder (and ObjectBox,
 * which the handlers it is passed to expect). Its own callers read and write the reference as e.
 */
public final class ObjectRef extends ObjectBox {
    public Object e;
}
