package unnamed;

import android.util.Log;

/**
 * A value that failed a check tagged tag. Reading it throws in strict mode (0), logs in log mode (1)
 * and quietly gives null otherwise; further checks keep the failure.
 */
public final class RejectedValue extends ChannelUtils {
    public final Object value;
    public final String tag;
    public final CloudAccountManager logger;
    public final int mode;

    public RejectedValue(Object value, String tag, CloudAccountManager logger, int mode) {
        this.value = value;
        this.tag = tag;
        this.logger = logger;
        this.mode = mode;
    }

    public final String message() {
        return this.tag + " value: " + this.value;
    }

    @Override
    public final Object getState() {
        switch (this.mode) {
            case 0:
                throw new IllegalStateException(message());
            case 1:
                Log.d("SpecificationComputer", message());
                return null;
            default:
                return null;
        }
    }

    @Override
    public final ChannelUtils withTag(String tag, FrameHandler handler) {
        return this;
    }
}
