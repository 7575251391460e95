package unnamed;

import java.util.Map;

/**
 * Reads the frame selection of an extraction request: maxFrames (default 8), pageStart (default
 * 1) and pageEnd (default open) for PDF pages, videoMode ("sampled" by default, or "all_frames"),
 * and rangeStartMs (default 0) and rangeEndMs (default open) for video. A value of the wrong type,
 * like any value FrameSelectionOptions refuses, fails with invalid_selection.
 */
public final class OptionParsing {

    private OptionParsing() {
    }

    public static FrameSelectionOptions parse(Map arguments) {
        Object maxFrames = arguments.get("maxFrames");
        Object pageStart = arguments.get("pageStart");
        Object pageEnd = arguments.get("pageEnd");
        Object videoMode = arguments.get("videoMode");
        Object rangeStart = arguments.get("rangeStartMs");
        Object rangeEnd = arguments.get("rangeEndMs");
        if (!isNumberOrNull(maxFrames) || !isNumberOrNull(pageStart) || !isNumberOrNull(pageEnd)
                || !(videoMode == null || videoMode instanceof String)
                || !isNumberOrNull(rangeStart) || !isNumberOrNull(rangeEnd)) {
            throw new IllegalArgumentException("invalid_selection");
        }
        return new FrameSelectionOptions(
                maxFrames == null ? 8 : ((Number) maxFrames).intValue(),
                pageStart == null ? 1 : ((Number) pageStart).intValue(),
                pageEnd == null ? null : ((Number) pageEnd).intValue(),
                videoMode == null ? "sampled" : (String) videoMode,
                rangeStart == null ? 0L : ((Number) rangeStart).longValue(),
                rangeEnd == null ? null : ((Number) rangeEnd).longValue());
    }

    private static boolean isNumberOrNull(Object value) {
        return value == null || value instanceof Integer || value instanceof Long;
    }
}
