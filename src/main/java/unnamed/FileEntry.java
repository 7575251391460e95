/*
 * Describes one font file of a font family. The constructor only stores its arguments, and the
 * fields are final, so an entry never changes after it is built.
 */
package unnamed;

/** One font file of a font-family resource. */
public final class FileEntry {
    public final String fileName;
    public final int weight;
    public final boolean italic;
    public final String variationSettings;
    public final int ttcIndex;
    public final int resourceId;

    /**
     * No argument is checked, so fileName and variationSettings may be null.
     */
    public FileEntry(String fileName, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
        this.fileName = fileName;
        this.weight = weight;
        this.italic = italic;
        this.variationSettings = variationSettings;
        this.ttcIndex = ttcIndex;
        this.resourceId = resourceId;
    }
}
