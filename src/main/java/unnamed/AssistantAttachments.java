/*
 * Checks assistant attachments before use. maxSizeFor accepts only fixed pairs of kind and MIME
 * type and gives each pair a byte cap. validateContent applies that cap, and for the document kind
 * it also requires the content to begin with the signature of its type.
 */
package unnamed;

import java.util.Arrays;
import java.util.Set;

public abstract class AssistantAttachments {
    /**
     * For the document kind, PDF is checked for its own signature and every other entry here is
     * checked for the ZIP signature.
     */
    public static final Set DOCUMENT_MIME_TYPES = ArraySets.setOf(new String[]{
        "application/pdf",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
    });

    public static int maxSizeFor(String kind, String mimeType) {
        // The kind must match exactly and the type must be in that kind's list. So "document" with
        // "image/png" is unsupported even though both values are known. Audio is capped at
        // 9,437,184 bytes.
        if (Equality.areEqual(
                kind,
                "audio"
            ) && ListUtils.contains(
                ArraySets.setOf(new String[]{"audio/wav", "audio/x-wav", "audio/mp4", "audio/m4a"}),
                mimeType)) return 9_437_184;
        if (Equality.areEqual(
                kind,
                "image"
            ) && ListUtils.contains(
                ArraySets.setOf(new String[]{"image/jpeg", "image/png", "image/webp"}),
                mimeType)) return 6_291_456;
        if (Equality.areEqual(
                kind,
                "document"
            ) && ListUtils.contains(
                DOCUMENT_MIME_TYPES,
                mimeType)) return 4_194_304;
        MethodCallHandler.throwIllegalArgumentMessage("Unsupported assistant attachment.");
        return 0;
    }

    public static void validateContent(String kind, String mimeType, byte[] bytes) {
        // Short-circuiting rejects empty content before the pair is looked up. Empty content
        // therefore gets this message even when the pair is unsupported.
        if (bytes.length == 0 || bytes.length > maxSizeFor(kind, mimeType)) {
            MethodCallHandler.throwIllegalArgumentMessage("The assistant attachment is empty or too large.");
            return;
        }
        // Audio and image content is checked for size only.
        if (!Equality.areEqual(kind, "document")) return;
        if (Equality.areEqual(mimeType, "application/pdf")) {
            if (bytes.length >= 5 && Arrays.equals(
                    Hex.copyOfRange(bytes, 0, 5),
                    "%PDF-".getBytes(Charsets.SIGNATURE_TEXT))) return;
        // Office documents are ZIP archives starting with the "PK\3\4" signature.
        } else if (bytes.length >= 4 && bytes[0] == 80 && bytes[1] == 75 && bytes[2] == 3 && bytes[3] == 4) return;
        MethodCallHandler.throwIllegalArgumentMessage("The document content does not match its type.");
    }
}
