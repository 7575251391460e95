/*
 * One class serves three callback roles, and target holds a different object for each role. For
 * onSuccess it is a Sink, for create it is a ScopeKey naming the executor, and for
 * onKeyEventHandled it is another TaggedHandler wrapping a BooleanCallback. An instance used
 * through the wrong role fails with a ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaggedHandler implements SuccessListener, Factory, KeyEventListener {
    public final int type;
    public final Object target;

    public TaggedHandler(int type, Object obj) {
        this.type = type;
        this.target = obj;
    }

    @Override
    public void onSuccess(Object obj) {
        ((Sink) this.target).accept(obj);
    }

    @Override
    public Object create(ComponentContainer componentContainer) {
        ScopeKey executorKey = (ScopeKey) this.target;
        // Builds a DefaultController from the container's Context, the app instance key, all
        // ConsumerComponent entries, a PublisherComponent provider and the executor qualified by
        // the target key.
        return new DefaultController((Context) componentContainer.get(Context.class), ((AppInstance) componentContainer.get(AppInstance.class)).getKey(), componentContainer.setOf(ScopeKey.of(ConsumerComponent.class)), componentContainer.getProvider(PublisherComponent.class), (Executor) componentContainer.getQualified(executorKey));
    }

    @Override
    public void onKeyEventHandled(Object obj) {
        TaggedHandler handler = (TaggedHandler) this.target;
        boolean handled = false;
        // A null message, or a JSONException while reading "handled", leaves handled false; the
        // callback is called either way.
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((BooleanCallback) handler.target).accept(handled);
    }
}
