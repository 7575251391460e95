/*
 * Saves each edit of a text field into the overlay state's config under a fixed key, keeps the
 * overlay shown and its auto-close rescheduled, and debounces a kind 2 overlay task so it runs 600
 * ms after the latest change.
 */
package unnamed;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class JsonTextWatcher implements TextWatcher {
    public final OverlayState state;
    public final String key;
    public final EditText editText;


    public JsonTextWatcher(OverlayState state, String key, EditText editText) {
        this.state = state;
        this.key = key;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            OverlayState state=this.state;
            String text=s!=null ? s.toString() : null;
            // A null sequence is stored as an empty string, so the key is present after any
            // change.
            state.config.put(this.key,text==null ? "" : text);
            state.shown=true;
            CallerCardController.scheduleAutoClose(state);
            OverlayTask showAnimation=state.showAnimation;
            EditText editText=this.editText;
            // Removing the pending task first keeps rapid typing from queueing more than one;
            // edits 200 ms apart push it back each time.
            if (showAnimation!=null)
            {
                Handler handler=editText.getHandler();
                handler.removeCallbacks(showAnimation);
            }
            OverlayTask showAnimation1=new OverlayTask(state,2);
            state.showAnimation=showAnimation1;
            editText.getHandler().postDelayed(showAnimation1,600L);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
