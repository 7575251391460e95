/*
 * Start-element callback for parsing Office Open XML parts; it takes an element name and that
 * element's SAX attributes. Kind 0 collects slide part paths from a presentation's slide id list.
 * Kind 1 collects worksheet part paths and names from a workbook's sheet list. Any other kind
 * tracks text runs for plain-text extraction. The first two kinds resolve each relationship id
 * through the map passed in as state and append a pair to the output list in document order.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public final class OfficeXmlHandler implements Function2 {
    public final Serializable state;
    public final Serializable output;
    public final int kind;

    public OfficeXmlHandler(Serializable state, Serializable output, int kind) {
        this.kind = kind;
        this.state = state;
        this.output = output;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = kind;
        Unit unit = Unit.INSTANCE;
        Serializable output = this.output;
        Serializable state = this.state;
        switch (i) {
            case 0: {
                LinkedHashMap slideRelationships = (LinkedHashMap) state;
                ArrayList slides = (ArrayList) output;
                String elementName = (String) obj;
                Attributes attrs = (Attributes) obj2;
                elementName.getClass();
                attrs.getClass();
                if (elementName.equals("sldId")) {
                    // The id is read under the relationships namespace URI first, falling back to
                    // the qualified name r:id when that lookup returns null.
                    String idAttr = attrs.getValue("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
                    String target = (String) slideRelationships.get(idAttr == null ? attrs.getValue("r:id") : idAttr);
                    if (target != null) {
                        Pattern pattern = Pattern.compile("slides/slide[0-9]+\\.xml");
                        pattern.getClass();
                        // Only targets such as slides/slide12.xml pass; slides/slide.xml, which
                        // has no digits, or a path into another folder is refused.
                        if (pattern.matcher(target).matches()) {
                            // Labels are numbered from one in the order added: with two slides
                            // already listed, the next one gets 3.
                            slides.add(new Pair("ppt/".concat(target), StringFormat.joinNumber(slides.size() + 1, "Slide ")));
                            return unit;
                        }
                        MethodCallHandler.throwIllegalArgumentMessage("unsupported_slide_relationship");
                    } else {
                        // A slide id with no matching relationship goes to CheckFailures.error
                        // rather than being skipped.
                        CheckFailures.error("missing_slide_relationship");
                    }
                    return null;
                }
                return unit;
            }
            case 1: {
                LinkedHashMap workbookRelationships = (LinkedHashMap) state;
                ArrayList sheets = (ArrayList) output;
                String elementName = (String) obj;
                Attributes attrs = (Attributes) obj2;
                elementName.getClass();
                attrs.getClass();
                if (elementName.equals("sheet")) {
                    String idAttr = attrs.getValue("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
                    String relId = (String) workbookRelationships.get(idAttr == null ? attrs.getValue("r:id") : idAttr);
                    if (relId != null) {
                        Pattern pattern = Pattern.compile("worksheets/sheet[0-9]+\\.xml");
                        pattern.getClass();
                        if (pattern.matcher(relId).matches()) {
                            String nameAttr = attrs.getValue("name");
                            // The entry path is prefixed with xl/, and the sheet name, empty when
                            // absent, is passed through truncate with a limit of 120.
                            sheets.add(new Pair("xl/".concat(relId), KotlinTextUtils.truncate(120, nameAttr == null ? "" : nameAttr)));
                            return unit;
                        }
                        MethodCallHandler.throwIllegalArgumentMessage("unsupported_sheet_relationship");
                    } else {
                        CheckFailures.error("missing_sheet_relationship");
                    }
                    return null;
                }
                return unit;
            }
            default: {
                BooleanBox booleanBox = (BooleanBox) state;
                StringBuilder sb = (StringBuilder) output;
                String str = (String) obj;
                Attributes attributes = (Attributes) obj2;
                str.getClass();
                attributes.getClass();
                // The flag is overwritten on every start element and becomes true only when that
                // element is t.
                booleanBox.value = str.equals("t");
                if (str.equals("tab")) {
                    // A tab element becomes a tab character in the output text.
                    sb.append('\t');
                }
                return unit;
            }
        }
    }
}
