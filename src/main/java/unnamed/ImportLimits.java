package unnamed;

/**
 * Limits under the name the attachment pickers give it: at most count files, bytes in total, and
 * only images when imagesOnly is set. Built by AttachmentImports.parseImportLimits.
 */
public final class ImportLimits extends Limits {

    public ImportLimits(int count, long bytes, boolean imagesOnly) {
        super(count, bytes, imagesOnly);
    }
}
