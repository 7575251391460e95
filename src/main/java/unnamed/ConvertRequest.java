package unnamed;

import java.util.List;

/**
 * A storage read to convert: input (a File, or an already open InputStream), the transforms that
 * wrap its stream in order, and the converter that turns the final stream into the result.
 */
public final class ConvertRequest {
    public final List transforms;
    public final ListConverter converter;
    public final Object input;

    public ConvertRequest(List transforms, ListConverter converter, Object input) {
        this.transforms = transforms;
        this.converter = converter;
        this.input = input;
    }
}
