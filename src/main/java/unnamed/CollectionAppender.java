package unnamed;

import java.util.Collection;

import kotlin.collections.CollectionsKt;

/** Kotlin toCollection under its obfuscated name: adds every element to destination and returns it. */
public final class CollectionAppender {

    public static Collection Q(Iterable elements, Collection destination) {
        return CollectionsKt.toCollection(elements, destination);
    }
}
