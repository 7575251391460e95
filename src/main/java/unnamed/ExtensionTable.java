package unnamed;

/**
 * Registry of message extensions passed to parsing. No message here declares extensions, so parsing
 * keeps extension fields as unknown fields whatever the registry holds.
 */
public class ExtensionTable {
}
