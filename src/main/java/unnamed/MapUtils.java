package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Kotlin map helpers (MapsKt) and a few other small steps that callers reach under this name:
 * map literals from pairs, getValue, plus, the capacity for an expected size, finishing a map
 * builder, closing a resource after a failure, and Result failures.
 */
public final class MapUtils {

    /**
     * A map of the pairs in order (Kotlin mapOf); a later pair with the same key replaces the
     * earlier value. The map is a LinkedHashMap.
     */
    public static Map mapOf(KeyValuePair... pairs) {
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(pairs.length));
        putPairs(map, pairs);
        return map;
    }

    /** Same as mapOf. */
    public static Map of(KeyValuePair... pairs) {
        return mapOf(pairs);
    }

    /** Same as mapOf. */
    public static Map ofPairs(KeyValuePair... pairs) {
        return mapOf(pairs);
    }

    /** Same as mapOf. */
    public static Map mapOfPairs(KeyValuePair... pairs) {
        return mapOf(pairs);
    }

    /** Same as mapOf. */
    public static Map toMap(KeyValuePair... pairs) {
        return mapOf(pairs);
    }

    /** A map of the pairs in the list, in order (Kotlin toMap). */
    public static Map fromList(List pairs) {
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(pairs.size()));
        for (Object pair : pairs) {
            map.put(((KeyValuePair) pair).first, ((KeyValuePair) pair).second);
        }
        return map;
    }

    /** Puts every pair into the map (Kotlin putAll). */
    public static void putPairs(Map map, KeyValuePair[] pairs) {
        for (KeyValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
    }

    /** Same as putPairs. */
    public static void putAll(Map map, KeyValuePair[] pairs) {
        putPairs(map, pairs);
    }

    /** Finishes a map builder: the map becomes read-only and is returned. */
    public static Map toMap(OrderedMap builder) {
        return builder.build();
    }

    /** Same as toMap(OrderedMap). */
    public static Map copyOf(OrderedMap builder) {
        return builder.build();
    }

    /** Same as toMap(OrderedMap). */
    public static Map unmodifiable(OrderedMap builder) {
        return builder.build();
    }

    /** A new map with the entries of both; those of second win (Kotlin plus). */
    public static LinkedHashMap plus(Map first, Map second) {
        return (LinkedHashMap) MapsKt.plus(first, second);
    }

    /** Same as plus. */
    public static LinkedHashMap merge(Map first, Map second) {
        return plus(first, second);
    }

    /** The value for key; throws NoSuchElementException when the key is absent (Kotlin getValue). */
    public static Object getValue(Map map, Object key) {
        return MapsKt.getValue(map, key);
    }

    /** Same as getValue. */
    public static Object getExisting(Map map, Object key) {
        return MapsKt.getValue(map, key);
    }

    /** Same as getValue. */
    public static Object getInt(Map map, Object key) {
        return MapsKt.getValue(map, key);
    }

    /** The value for key, or null when the key is absent. */
    public static Object getOrNull(Map map, Object key) {
        return map.get(key);
    }

    /** The initial capacity of a hash map that holds expectedSize entries without growing. */
    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /** Same as mapCapacity. */
    public static int capacityFor(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static boolean equal(Object a, Object b) {
        return Equality.areEqual(a, b);
    }

    /**
     * Closes the resource after a block: with a cause, a close failure is added to it as
     * suppressed; without one, a close failure is thrown (Kotlin closeFinally).
     */
    public static void closeFinally(Closeable resource, Throwable cause) {
        CloseableUtils.closeFinally(resource, cause);
    }

    /** Same as closeFinally. */
    public static void closeSuppressed(Closeable resource, Throwable cause) {
        CloseableUtils.closeFinally(resource, cause);
    }

    /** Same as closeFinally. */
    public static void closeWith(Closeable resource, Throwable cause) {
        CloseableUtils.closeFinally(resource, cause);
    }

    /** Copies all bytes; before each chunk is written the cancel check runs and may throw. */
    public static long copyStream(InputStream input, OutputStream output, CancelCheck isCancelled) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = input.read(buffer)) >= 0) {
            isCancelled.run();
            output.write(buffer, 0, read);
            total += read;
        }
        return total;
    }

    /** The failed Result value holding the exception (Kotlin createFailure). */
    public static Object createFailure(Throwable exception) {
        return new FailedResult(exception);
    }

    /** Throws the exception of a failed Result value; any other value passes (Kotlin throwOnFailure). */
    public static void throwOnFailure(Object result) {
        if (result instanceof FailedResult) {
            throw rethrowUnchecked(((FailedResult) result).exception);
        }
    }

    /**
     * A credential-creation DOM exception for the error code and message. The third argument is
     * the caller's fallback for unknown codes; a known code does not need it.
     */
    public static Object wrap(DomError error, String message, CreatePublicKeyCredentialDomException unknown) {
        return new CreatePublicKeyCredentialDomException(error, message);
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
