/*
 * Keeps the latest window layout and forwards it to registered listeners. Layout info arrives
 * through accept, is mapped by WindowLayoutMapper, stored, and sent to every listener, all under
 * one lock. addListener takes the same lock, replays the stored layout to the new listener, and
 * then registers it.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutTracker implements LayoutListener, Consumer {
   public final Context context;
   public final LinkedHashSet listeners;
   public LayoutSnapshot windowLayout;
   public final ReentrantLock lock;

   public final void onWindowLayoutChanged(WindowLayoutInfo info) {
      ReentrantLock lock = this.lock;
      // Because both methods hold the lock, a listener added concurrently gets each update exactly
      // once, either through the replay or through this loop.
      lock.lock();

      try {
         this.windowLayout = WindowLayoutMapper.map(this.context, info);
         Iterator iterator = this.listeners.iterator();
         while(iterator.hasNext()) {
            ((LayoutListener)iterator.next()).accept(this.windowLayout);
         }
      } finally {
         lock.unlock();
      }
   }

   @Override
   public final void accept(Object value) {
      this.onWindowLayoutChanged((WindowLayoutInfo)value);
   }

   public WindowLayoutTracker(Context context) {
      this.context = context;
      this.lock = new ReentrantLock();
      this.listeners = new LinkedHashSet<>();
   }

   public final void addListener(WindowLayoutListener listener) {
      ReentrantLock lock = this.lock;
      lock.lock();

      try {
         LayoutSnapshot layout = this.windowLayout;
         if(layout != null) {
            // Nothing is replayed until the first layout has arrived.
            listener.accept(layout);
         }

         // The LinkedHashSet ignores a listener that is already registered and notifies in
         // insertion order.
         this.listeners.add(listener);
      } finally {
         lock.unlock();
      }
   }
}
