package unnamed;

/** Kotlin mapCapacity under another name; calls MapUtils.mapCapacity. */
public final class MapCapacity {

    public static int forSize(int expectedSize) {
        return MapUtils.mapCapacity(expectedSize);
    }
}
