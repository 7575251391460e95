package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Encodes a calendar export as an iCalendar (.ics) file in the form RFC 5545 requires: UTF-8,
 * CRLF line ends, and content lines folded to at most 75 octets (each continuation starts with a
 * space, and a character is never split).
 */
public final class CalendarFiles {
    /** Exports above this size are refused before any document is created. */
    public static final int MAX_BYTES = 20 * 1024 * 1024;

    private CalendarFiles() {
    }

    /**
     * name is only the document title. Throws IllegalArgumentException when mime is neither empty
     * nor text/calendar, or text is not one VCALENDAR object.
     */
    public static byte[] encode(String name, String mime, String text) {
        if (mime != null && !mime.isEmpty() && !mime.equalsIgnoreCase("text/calendar")) {
            throw new IllegalArgumentException("The calendar export must be text/calendar.");
        }
        String[] lines = (text == null ? "" : text).replace("\r\n", "\n").replace('\r', '\n').split("\n");
        // Blank lines are not allowed in iCalendar, so they are dropped.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String first = null;
        String last = null;
        for (String line : lines) {
            if (line.isEmpty()) {
                continue;
            }
            if (first == null) {
                first = line;
            }
            last = line;
            writeFolded(out, line);
        }
        if (!"BEGIN:VCALENDAR".equalsIgnoreCase(first) || !"END:VCALENDAR".equalsIgnoreCase(last)) {
            throw new IllegalArgumentException("The calendar export is incomplete. Export it again.");
        }
        if (out.size() > MAX_BYTES) {
            throw new IllegalArgumentException("The calendar export is too large.");
        }
        return out.toByteArray();
    }

    /** Writes one content line, folded at 75 octets, followed by CRLF. */
    private static void writeFolded(ByteArrayOutputStream out, String line) {
        int lineOctets = 0;
        int index = 0;
        while (index < line.length()) {
            int codePoint = line.codePointAt(index);
            byte[] bytes = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
            if (lineOctets + bytes.length > 75) {
                out.write('\r');
                out.write('\n');
                out.write(' ');
                // The leading space counts toward the next line's 75 octets.
                lineOctets = 1;
            }
            out.write(bytes, 0, bytes.length);
            lineOctets += bytes.length;
            index += Character.charCount(codePoint);
        }
        out.write('\r');
        out.write('\n');
    }
}
