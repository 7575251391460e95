package unnamed;

import org.json.JSONObject;

/**
 * JsonExtractor under the name the caller card uses: kind 8 turns a shared-media activity of crm
 * into its summary text.
 */
public final class CrmBoundFunction implements FrameHandler {
    public final JsonExtractor extractor;

    public CrmBoundFunction(JSONObject crm, int kind) {
        this.extractor = new JsonExtractor(crm, kind);
    }

    @Override
    public Object apply(Object value) {
        return extractor.apply(value);
    }
}
