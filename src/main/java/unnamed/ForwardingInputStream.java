package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Input stream that passes reads and close to in; subclasses override what they watch.
 */
public class ForwardingInputStream extends FilterInputStream {

    public ForwardingInputStream(InputStream in) {
        super(in);
    }
}
