/*
 * Installed on a SAX parser, this resolver aborts parsing whenever a document refers to an
 * external entity.
 */
package unnamed;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

// Refuses to resolve any external entity.
public final class ExternalEntityBlocker implements EntityResolver {
    @Override
    public final InputSource resolveEntity(String str, String str2) {
        // Throwing rather than returning null matters, since null makes the parser open the entity
        // itself.
        throw new IllegalArgumentException("external_document_entity");
    }
}
