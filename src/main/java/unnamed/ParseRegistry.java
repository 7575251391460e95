package unnamed;

/**
 * Extension registry as parseFrom takes it; see ExtensionTable.
 */
public class ParseRegistry extends ExtensionTable {
}
