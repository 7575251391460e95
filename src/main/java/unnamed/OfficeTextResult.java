package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * Result of Office text extraction: the joined text, the parts read (OfficeTextPart), how many
 * parts the document lists (totalUnits) and how many were read (readUnits), and the omission codes
 * such as text_limit or unread_parts.
 */
public final class OfficeTextResult {
    public final String text;
    public final List parts;
    public final int totalUnits;
    public final int readUnits;
    public final Collection omissions;

    public OfficeTextResult(String text, List parts, int totalUnits, int readUnits, Collection omissions) {
        this.text = text;
        this.parts = parts;
        this.totalUnits = totalUnits;
        this.readUnits = readUnits;
        this.omissions = omissions;
    }

    public final String text() {
        return text;
    }

    public final List parts() {
        return parts;
    }

    public final Collection omissions() {
        return omissions;
    }
}
