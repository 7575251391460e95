package unnamed;

/**
 * Text callback of the xlsx sheet parse: text goes to the value buffer while value reading is on,
 * and to the formula buffer while formula reading is on.
 */
public final class CellEndHandler implements FrameHandler {
    public final BooleanBox readingValue;
    public final ObjectHolder value;
    public final BooleanBox readingFormula;
    public final ObjectHolder formula;

    public CellEndHandler(BooleanBox readingValue, ObjectHolder value, BooleanBox readingFormula, ObjectHolder formula) {
        this.readingValue = readingValue;
        this.value = value;
        this.readingFormula = readingFormula;
        this.formula = formula;
    }

    @Override
    public final Object handle(Object text) {
        if (readingValue.value) {
            ((StringBuilder) value.value).append((String) text);
        }
        if (readingFormula.value) {
            ((StringBuilder) formula.value).append((String) text);
        }
        return Unit.INSTANCE;
    }
}
