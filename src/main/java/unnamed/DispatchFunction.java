/*
 * Bundles many small one-argument functions behind FrameHandler: the mode fixed at construction
 * picks the switch branch that transform runs on every input. Each branch casts the input to the
 * type it expects, so a mismatched input throws, and the catch block rethrows any throwable
 * unchanged through sneakyThrow. Several modes share the same body, such as the byte-to-hex
 * branches and the jobId lookups, so which of those modes a caller holds makes no difference to
 * the result.
 */
package unnamed;

import android.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class DispatchFunction implements FrameHandler {

    /**
     * Values 0 to 28 each have a case; any other value runs the default branch, which unwraps a
     * Throwable.
     */
    public final int mode;

    public DispatchFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object transform(Object input) {
        try {
            int mode = this.mode;
            UnitResult unit = UnitResult.INSTANCE;
            boolean matched = true;
            switch (mode) {
                case 0:
                    {
                        BaseEntry entry = (BaseEntry) input;
                        // Narrows a BaseEntry to DetailEntry; any other subtype gives null, and so
                        // does a null input, since instanceof is false for null.
                        return entry instanceof DetailEntry ? (DetailEntry) entry : null;
                    }
                case 1:
                    {
                        File file = (File) input;
                        // Throws NullPointerException on a null file before the registry is
                        // touched; the entry removed is keyed by the bare file name, not the path.
                        file.getClass();
                        String name = file.getName();
                        name.getClass();
                        FileRegistry.entries.remove(name);
                        return unit;
                    }
                case 2:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        // Formatter treats a negative Byte as unsigned, so (byte) 10 gives "0a"
                        // and (byte) -1 gives "ff", always two lowercase digits.
                        return String.format("%02x", Arrays.copyOf(args, 1));
                    }
                case 3:
                    {
                        String text = (String) input;
                        text.getClass();
                        // matched is always true here, so the result is true when either the
                        // primary or the secondary pattern matches and false only when both fail.
                        return !FileNamePatterns.primary.matches(text) && !FileNamePatterns.secondary.matches(text) ? false : matched;
                    }
                case 4:
                    {
                        String text = (String) input;
                        text.getClass();
                        return FileNamePatterns.cached.matches(text);
                    }
                case 5:
                    // getString throws JSONException when jobId is missing or null, and the catch
                    // rethrows it as is; modes 7 and 8 are identical.
                    return ((JSONObject) input).getString("jobId");
                case 6:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        return String.format("%02x", Arrays.copyOf(args, 1));
                    }
                case 7:
                    return ((JSONObject) input).getString("jobId");
                case 8:
                    return ((JSONObject) input).getString("jobId");
                case 9:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        return String.format("%02x", Arrays.copyOf(args, 1));
                    }
                case 10:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        return String.format("%02x", Arrays.copyOf(args, 1));
                    }
                case 11:
                    {
                        ((Boolean) input).getClass();
                        TimeFormatter formatter = TimeFormats.shared;
                        return unit;
                    }
                case 12:
                    {
                        String[] parts = new String[4];
                        JSONObject object = (JSONObject) input;
                        // Assembles the first line from the title, a middle dot and the formatted
                        // createdAt, followed by body, decisions and actions as separate lines;
                        // e.g. title "Call", blank body, decisions "Renew" and blank actions give
                        // the header line and then "Renew".
                        String title = object.optString("title");
                        TimeFormatter formatter = TimeFormats.shared;
                        String createdAt = object.optString("createdAt");
                        createdAt.getClass();
                        parts[0] = title + " \u00b7 " + TimeFormats.formatTimestamp(createdAt);
                        parts[1] = object.optString("body");
                        parts[2] = object.optString("decisions");
                        parts[3] = object.optString("actions");
                        Iterable iterable = ArrayLists.listOf(parts);
                        ArrayList lines = new ArrayList<>();
                        // Blank sections are left out of the summary
                        for (Object line : iterable) {
                            if (!TextChecks.isBlank((String) line)) {
                                lines.add(line);
                            }
                        }
                        return CollectionText.joinToString(lines, "\n", null, null, null, 62);
                    }
                case 13:
                    {
                        JSONObject object = (JSONObject) input;
                        String status = object.optString("status");
                        TimeFormatter formatter = TimeFormats.shared;
                        String dueAt = object.optString("dueAt");
                        dueAt.getClass();
                        String dueText = TimeFormats.formatTimestamp(dueAt);
                        String title = object.optString("title");
                        String outcome = object.optString("outcome");
                        // The third line falls back to details only when outcome is blank; e.g.
                        // outcome "" with details "Call back" ends the text with "Call back".
                        return status + " \u00b7 " + dueText + "\n" + title + "\n" + (TextChecks.isBlank(outcome) ? object.optString("details") : outcome);
                    }
                case 14:
                    {
                        ((Long) input).getClass();
                        // Modes 14, 15 and 16 only check the input's type and non-nullness and
                        // then return the literal "?" for every value.
                        List labels = LabelTable.labels;
                        return "?";
                    }
                case 15:
                    {
                        ((String) input).getClass();
                        return "?";
                    }
                case 16:
                    {
                        ((Long) input).getClass();
                        return "?";
                    }
                case 17:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        // Same as the lowercase byte branches but with uppercase digits, so (byte)
                        // -1 gives "FF".
                        return String.format("%02X", Arrays.copyOf(args, 1));
                    }
                case 18:
                    {
                        List list = (List) input;
                        list.getClass();
                        // Concatenates the elements with no separator and encodes the UTF-8 bytes
                        // with flag 2, Base64.NO_WRAP, so the payload has no line breaks; e.g. the
                        // list ["Hi"] yields =?UTF-8?B?SGk=?=.
                        byte[] bytes = CollectionText.joinToString(list, "", null, null, null, 62).getBytes(TextCharsets.UTF_8);
                        bytes.getClass();
                        // MIME encoded-word with Base64 payload
                        return StringConcat.concat("=?UTF-8?B?", Base64.encodeToString(bytes, 2), "?=");
                    }
                case 19:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        return String.format("%02x", Arrays.copyOf(args, 1));
                    }
                case 20:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        return String.format("%02x", Arrays.copyOf(args, 1));
                    }
                case 21:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        return String.format("%02x", Arrays.copyOf(args, 1));
                    }
                case 22:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        return String.format("%02x", Arrays.copyOf(args, 1));
                    }
                case 23:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        return String.format("%02x", Arrays.copyOf(args, 1));
                    }
                case 24:
                    {
                        ((JSONObject) input).getClass();
                        // Returns Boolean.TRUE for any non-null JSONObject, regardless of its
                        // contents.
                        return Boolean.TRUE;
                    }
                case 25:
                    {
                        ((String) input).getClass();
                        // Modes 25 and 26 only require a non-null String and return the unit.
                        return unit;
                    }
                case 26:
                    {
                        ((String) input).getClass();
                        return unit;
                    }
                case 27:
                    {
                        Object[] args = new Object[1];
                        Byte value = (Byte) input;
                        args[0] = value;
                        value.byteValue();
                        return String.format("%02x", Arrays.copyOf(args, 1));
                    }
                case 28:
                    // Returns false only when the input equals "pending", so any other status
                    // gives true.
                    return !NullSafe.areEqual((String) input, "pending");
                default:
                    {
                        Throwable error = (Throwable) input;
                        error.getClass();
                        // Any mode outside 0 to 28 returns the Throwable's cause, which is null
                        // when it has none; a null input throws instead.
                        return error.getCause();
                    }
            }
        } catch (Throwable thrown) {
            // Checked and unchecked throwables alike reach the caller unwrapped, so callers see
            // JSONException and ClassCastException directly.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable itself is thrown; the
        // RuntimeException return type lets callers write throw sneakyThrow(...) to end a branch.
        throw (T) thrown;
    }
}
