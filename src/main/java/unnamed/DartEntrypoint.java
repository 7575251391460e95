/*
 * Holds a Dart bundle path, an optional asset path and a function name, with value equality over
 * the bundle path and function name only.
 */
package unnamed;

public final class DartEntrypoint {
    public final String assetPath;
    public final String bundlePath;
    public final String functionName;

    public DartEntrypoint(String bundlePath, String functionName) {
        this.bundlePath = bundlePath;
        this.assetPath = null;
        this.functionName = functionName;
    }

    public DartEntrypoint(String bundlePath, String assetPath, String functionName) {
        this.bundlePath = bundlePath;
        this.assetPath = assetPath;
        this.functionName = functionName;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || DartEntrypoint.class != obj.getClass()) {
            return false;
        }
        DartEntrypoint other = (DartEntrypoint) obj;
        // Equality and hashing both read only bundlePath and functionName, so two entrypoints that
        // differ just in assetPath compare equal; a null bundlePath or functionName in this object
        // throws NullPointerException here.
        if (!this.bundlePath.equals(other.bundlePath)) {
            return false;
        }
        return this.functionName.equals(other.functionName);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Equals 31 times the bundlePath hash plus the functionName hash, which stays consistent
        // with equals.
        return this.functionName.hashCode() + (this.bundlePath.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The text also leaves out assetPath.
        StringBuilder sb = new StringBuilder("DartEntrypoint( bundle path: ");
        sb.append(this.bundlePath);
        sb.append(", function: ");
        return StringFormat.appendAndBuild(sb, this.functionName, " )");
    }
}
