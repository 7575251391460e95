/*
 * Wraps a string as an encoded value with a fixed type code. It orders this value against others
 * by type code first, then by text length, then lexicographically.
 */
package unnamed;

import java.util.Arrays;

public final class JsonString extends EncodedValue {

    public final String text;

    public JsonString(String text) {
        this.text = text;
    }

    @Override
    public final int getTypeCode() {
        return typeCodeOf((byte) 96);
    }

    @Override
    public final int compareTo(Object o) {
        EncodedValue other = (EncodedValue) o;
        int otherTypeCode = other.getTypeCode();
        int thisTypeCode = typeCodeOf((byte) 96);
        if (thisTypeCode != otherTypeCode) {
            // Values of different types are ordered by the difference of their type codes, so all
            // strings sort together.
            return thisTypeCode - other.getTypeCode();
        }
        String otherText = ((JsonString) other).text;
        int otherLength = otherText.length();
        String thisText = this.text;
        // Shorter strings sort first regardless of content: "b" against "aa" gives 1 - 2 = -1, so
        // "b" comes before "aa"; equal lengths fall back to String.compareTo.
        if (thisText.length() != otherLength) {
            otherLength = otherText.length();
            return thisText.length() - otherLength;
        }
        return thisText.compareTo(otherText);
    }

    @Override
    public final boolean equals(Object o) {
        boolean b;
        if (this == o) {
            b = true;
        } else {
            if (o != null) {
                if (JsonString.class == o.getClass()) {
                    JsonString jsonString = (JsonString) o;
                    b = text.equals(jsonString.text);
                    return b;
                }
            }
            b = false;
        }
        return b;
    }

    @Override
    public final int hashCode() {
        // The constant type code joins the text in the hash, so strings equal under equals always
        // hash alike.
        return Arrays.hashCode(new Object[]{typeCodeOf((byte) 96), text});
    }

    @Override
    public final String toString() {
        return StringFormat.appendAndFinish(new StringBuilder("\""), text, "\"");
    }
}
