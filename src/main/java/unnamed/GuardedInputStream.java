/*
 * Wraps a stream and consults the observer list before passing data or a close through. With an
 * empty list it is a plain pass-through; when the first entry is non-null, each read that returns
 * data calls Dialogs.fail and reports 0, and close calls it instead of closing the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class GuardedInputStream extends ForwardingInputStream {
    public static final int ZERO = 0;
    public final ArrayList observers;

    public GuardedInputStream(InputStream inputStream, ArrayList arrayList) {
        super(inputStream);
        this.observers = arrayList;
    }

    @Override
    public final void close() {
        try {
            ArrayList arrayList = this.observers;
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                Object observer = arrayList.get(i);
                if (observer != null) {
                    Dialogs.fail();
                    return;
                }
                // A null entry fails with a NullPointerException, which is ignored.
                try {
                    throw null;
                } catch (Throwable th) {
                }
            }
            // Reached only when the list is empty or all of its entries are null.
            super.close();
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final int read() throws IOException {
        int read = in.read();
        // End of stream (-1) is returned as is, so callers still see EOF whatever the list holds.
        if (read != -1) {
            Iterator it = this.observers.iterator();
            if (it.hasNext()) {
                // getClass serves as a null check: a null first entry throws NullPointerException
                // before Dialogs.fail runs.
                it.next().getClass();
                Dialogs.fail();
                return 0;
            }
        }
        return read;
    }

    @Override
    public final int read(byte[] bArr) throws IOException {
        int read = in.read(bArr);
        // Same rule as the single-byte read; the buffer may already hold the bytes read, yet 0 is
        // returned when an observer is present.
        if (read != -1) {
            Iterator it = this.observers.iterator();
            if (it.hasNext()) {
                it.next().getClass();
                Dialogs.fail();
                return 0;
            }
        }
        return read;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        int read = in.read(bArr, i, i2);
        if (read != -1) {
            Iterator it = this.observers.iterator();
            if (it.hasNext()) {
                it.next().getClass();
                Dialogs.fail();
                return 0;
            }
        }
        return read;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
