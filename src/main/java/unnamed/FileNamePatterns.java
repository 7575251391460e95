package unnamed;

/**
 * The temporary photo names that cache cleanup may delete: primary and secondary in the media
 * folder (prepared photos and kept originals), cached in the cache folder (picked-image copies).
 */
public final class FileNamePatterns {
    public static final SerializablePattern primary = ChatPhotoHelper.AI_PHOTO_NAME_PATTERN;
    public static final SerializablePattern secondary = ChatPhotoHelper.CHAT_ORIGINAL_NAME_PATTERN;
    public static final SerializablePattern cached = ChatPhotoHelper.AI_IMAGE_SRC_NAME_PATTERN;

    private FileNamePatterns() {
    }
}
