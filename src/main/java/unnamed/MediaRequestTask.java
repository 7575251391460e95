package unnamed;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.Collections;
import java.util.Map;

/**
 * Media work of the viewer channel, run on MainActivity.mediaExecutor and answered on the main
 * thread. Kind 0 builds a preview (getMediaPreview) or reads an AI attachment (readAiAttachment)
 * from path, revision and the other arguments; kind 1 discards an extraction by extractionId and
 * answers null; kind 2 builds the full-screen readable preview of path. A failure is answered with
 * MainActivity.replyWithError.
 */
public final class MediaRequestTask implements Runnable {
    public final int kind;
    public final ArgumentMap call;
    public final MethodResult result;
    public final MainActivity activity;
    private boolean done;
    private Object reply;
    private Exception failure;

    public MediaRequestTask(int kind, ArgumentMap call, MethodResult result, MainActivity activity) {
        this.kind = kind;
        this.call = call;
        this.result = result;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (done) {
            // Second run, on the main thread: deliver the answer.
            if (failure != null) {
                MainActivity.replyWithError(result, failure);
            } else {
                result.success(reply);
            }
            return;
        }
        try {
            String path = MainActivity.stringArg(call, "path");
            String revision = MainActivity.stringArg(call, "revision");
            switch (kind) {
                case 0: {
                    Object arguments = call.arguments;
                    Map request = arguments instanceof Map ? (Map) arguments : Collections.emptyMap();
                    reply = MediaPreviews.INSTANCE.buildPreview(activity, path, revision, "readAiAttachment".equals(call.method), request);
                    break;
                }
                case 1:
                    ContentExtractor.INSTANCE.discardExtraction(activity, MainActivity.stringArg(call, "extractionId"));
                    reply = null;
                    break;
                default:
                    reply = MediaPreviews.INSTANCE.buildReadablePreview(activity, path, revision);
                    break;
            }
        } catch (Exception error) {
            failure = error;
        } catch (OutOfMemoryError error) {
            failure = new IllegalStateException("This file is too large to preview.");
        }
        done = true;
        activity.mainHandler.post(this);
    }
}
