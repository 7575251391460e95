package unnamed;

/**
 * A unique marker value (Symbol), compared by identity; kind 1 is a plain named marker. It prints
 * as "<NAME>", for example "<COMPLETING_WAITING_CHILDREN>".
 */
public class StateMarker {
    public final int kind;
    public final String symbol;

    public StateMarker(int kind, String symbol) {
        this.kind = kind;
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return '<' + this.symbol + '>';
    }
}
