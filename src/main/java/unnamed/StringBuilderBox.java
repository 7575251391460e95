package unnamed;

/** Kotlin Ref.ObjectRef holding a StringBuilder; the same thing as ObjectHolder. */
public final class StringBuilderBox extends ObjectHolder {
}
