package unnamed;

/** Kotlin Ref.ObjectRef under another name; the same thing as ObjectHolder. */
public class ObjectBox extends ObjectHolder {
}
