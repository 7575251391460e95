/*
 * Handles each closing tag of a sheet's XML and appends readable lines to output. The boxes it
 * holds are shared with the code that handles opening tags and text, so this handler only reads
 * them or clears their flags. Closing "v", "t" or "f" stops buffering, closing "row" ends a line,
 * and closing "c" writes the finished cell as "name: text", adding the formula if one was seen.
 */
package unnamed;

import java.util.List;

public final class SheetCellHandler implements FrameHandler {
    public final BooleanBox valueBuffer;
    public final BooleanBox formulaBuffer;
    public final ObjectBox cellRef;
    public final ObjectBox typeAttr;
    public final List sharedStrings;
    public final ObjectBox formulaText;
    public final StringBuilder output;
    public final ObjectBox cellName;

    /** Called with the name of each closing tag of a sheet's XML. */
    @Override
    public final Object apply(Object token) {
        String tag = (String) token;
        int hash = tag.hashCode();
        StringBuilder stringBuilder = this.output;
        // The hash only picks a case; each case still compares the string, so another tag with the
        // same hash falls through unchanged. For example, "row" hashes to 113114 and appends a
        // newline.
        switch (hash) {
            default: {
                break;
            }
            case 118: {
                if (!tag.equals("v")) break;
                BooleanBox booleanBox = this.valueBuffer;
                booleanBox.value = false;
                break;
            }
            case 116: {
                if (!tag.equals("t")) break;
                BooleanBox booleanBox = this.valueBuffer;
                booleanBox.value = false;
                break;
            }
            case 113114: {
                if (!tag.equals("row")) break;
                stringBuilder.append('\n');
                break;
            }
            case 102: {
                if (!tag.equals("f")) break;
                BooleanBox booleanBox = formulaBuffer;
                booleanBox.value = false;
                break;
            }
            case 99: {
                if (!tag.equals("c")) break;
                String cellText = ((StringBuilder) cellRef.value).toString();
                // type "s" means the cell holds an index into the shared strings
                if (Equality.areSame(typeAttr.value, "s")) {
                    List list = sharedStrings;
                    // Text that is not a number, or an index outside the list, becomes null. For
                    // example, "3" with two shared strings gives null, and the cell is rejected as
                    // invalid_shared_string.
                    Integer index = Numbers.parseIntOrNull(cellText);
                    cellText = (String) ListUtils.getOrNull(index != null ? index.intValue() : -1, list);
                    if (cellText == null) {
                        CheckFailures.error("invalid_shared_string");
                        return null;
                    }
                }
                // A cell with blank text and no formula writes nothing, so empty cells do not
                // produce lines.
                if (KotlinTextUtils.isBlank(cellText) && ((CharSequence) formulaText.value).length() <= 0) break;
                // The cell name passes through limit with 30 before output. A cell named A1 with
                // text 42 and formula B1*2 yields "A1: 42 [formula: B1*2]".
                stringBuilder.append(KotlinTextUtils.limit(30, (String) cellName.value)).append(": ").append(cellText);
                if (((CharSequence) formulaText.value).length() > 0) {
                    stringBuilder.append(" [formula: ").append((CharSequence) formulaText.value).append(']');
                }
                stringBuilder.append('\n');
            }
        }
        return EmptyResult.INSTANCE;
    }

    public SheetCellHandler(BooleanBox valueBuffer, BooleanBox formulaBuffer, ObjectBox cellRef, ObjectBox typeAttr, List sharedStrings, ObjectBox formulaText, StringBuilder output, ObjectBox cellName) {
        this.valueBuffer = valueBuffer;
        this.formulaBuffer = formulaBuffer;
        this.cellRef = cellRef;
        this.typeAttr = typeAttr;
        this.sharedStrings = sharedStrings;
        this.formulaText = formulaText;
        this.output = output;
        this.cellName = cellName;
    }
}
