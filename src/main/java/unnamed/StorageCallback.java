package unnamed;

import java.io.File;

/**
 * Produces a store's file. Kind 1 takes the file from producer and requires the preferences
 * extension "preferences_pb".
 */
public final class StorageCallback {
    public final int kind;
    public final ContextCallback producer;

    public StorageCallback(int kind, ContextCallback producer) {
        this.kind = kind;
        this.producer = producer;
    }

    public final Object invoke() {
        File file = (File) this.producer.invoke();
        if (this.kind == 1 && !file.getName().endsWith(".preferences_pb")) {
            throw new IllegalStateException("File extension for file: " + file + " does not match required extension for Preferences file: preferences_pb");
        }
        return file.getAbsoluteFile();
    }
}
