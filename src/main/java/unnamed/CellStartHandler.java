package unnamed;

import org.xml.sax.Attributes;

/**
 * Element-start callback of the xlsx sheet parse. A cell ("c") records its type ("t" attribute)
 * and reference ("r" attribute) and starts empty value and formula buffers; a value ("v") or
 * inline text ("t") turns value reading on, and a formula ("f") turns formula reading on. The
 * holders are shared with the text callback and with SheetCellHandler, which writes each cell.
 */
public final class CellStartHandler implements Function2 {
    public final ObjectHolder type;
    public final ObjectHolder reference;
    public final ObjectHolder value;
    public final ObjectHolder formula;
    public final BooleanBox readingValue;
    public final BooleanBox readingFormula;

    public CellStartHandler(ObjectHolder type, ObjectHolder reference, ObjectHolder value, ObjectHolder formula, BooleanBox readingValue, BooleanBox readingFormula) {
        this.type = type;
        this.reference = reference;
        this.value = value;
        this.formula = formula;
        this.readingValue = readingValue;
        this.readingFormula = readingFormula;
    }

    @Override
    public final Object invoke(Object name, Object attributes) {
        String element = (String) name;
        switch (element) {
            case "c": {
                Attributes attrs = (Attributes) attributes;
                String cellType = attrs.getValue("t");
                String cellReference = attrs.getValue("r");
                type.value = cellType == null ? "" : cellType;
                reference.value = cellReference == null ? "" : cellReference;
                value.value = new StringBuilder();
                formula.value = new StringBuilder();
                readingValue.value = false;
                readingFormula.value = false;
                break;
            }
            case "v":
            case "t":
                readingValue.value = true;
                break;
            case "f":
                readingFormula.value = true;
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}
