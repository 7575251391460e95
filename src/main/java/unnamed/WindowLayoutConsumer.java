/*
 * Forwards each layout event to the receiver's onWindowLayoutChanged and returns Unit. The
 * receiver must be a WindowLayoutTracker and the argument a WindowLayoutInfo, or the casts throw.
 */
package unnamed;

import androidx.window.extensions.layout.WindowLayoutInfo;

public final class WindowLayoutConsumer extends FunctionReference implements FrameHandler {
    public WindowLayoutConsumer(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) { super(arity, receiver, owner, name, signature, flags, kind); }

    @Override
    public final Object accept(Object obj) {
        WindowLayoutInfo windowLayoutInfo = (WindowLayoutInfo) obj;
        ((WindowLayoutTracker) this.receiver).onWindowLayoutChanged(windowLayoutInfo);
        return Unit.INSTANCE;
    }
}
