package unnamed;

/**
 * A named marker value; the same thing as StateMarker.
 */
public class NamedSymbol extends StateMarker {
    public NamedSymbol(int kind, String symbol) {
        super(kind, symbol);
    }
}
