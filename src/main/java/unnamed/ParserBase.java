package unnamed;

/**
 * The next class in the chain of Kotlin text-helper classes that NumberLiterals extends;
 * NumberLiterals uses no member of it.
 */
public abstract class ParserBase {
}
