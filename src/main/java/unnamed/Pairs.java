/*
 * Groups static helpers with one small instance behaviour. The helpers cover precondition and
 * thread checks, byte and stream copying, parsing a font-family XML resource, mapping credential
 * error type strings to exceptions, and unpacking activity and permission results. Most of the
 * code controls wake listening through static fields of CrmWakeService: a generation counter that
 * voids old StartRequests, the pending wakeSession, the running activeService with its lock, latch
 * and recorder, and stoppedLatch. Every wake step checks the account again with
 * verifyActiveAccount against the encrypted "crm.bin" JSON. The usual order is startWake, then
 * prepareWake, then refreshWake once the service runs; before a voice turn the caller uses
 * pauseWake or setWakePaused, then ensureVoiceIdle; disableWakeListening ends everything.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.belnolia.belnolia_crm.CrmWakeService;
import com.belnolia.belnolia_crm.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Pairs {
    /**
     * Each marker, signal and sentinel below is built once in the static initializer, so each name
     * refers to one shared instance for the life of the class.
     */
    public static final StateMarker completingAlready;
    public static final StateMarker completingWaitingChildren;
    public static final StateMarker completingRetry;
    public static final StateMarker tooLateToCancel;
    /**
     * Selects what parseResult builds: 0 unpacks a permission grant result, and any other value
     * wraps the code and intent in an ActivityResult.
     */
    public final int fullName;
    public static final StateMarker sealed;
    public static final BooleanSignal falseSignal;
    public static final BooleanSignal trueSignal;
    public static final PendingSentinel pendingSentinel;
    public static final EmptySentinel emptySentinel;
    /**
     * Cached by dynamiteClassLoader and read only inside it; that method is static synchronized,
     * so the class lock guards both fields.
     */
    public static Thread dynamiteThread;
    public static ClassLoader dynamiteLoader;

    public Pairs(int key) {
        fullName = key;
    }

    static {

        completingAlready = new StateMarker(1, "COMPLETING_ALREADY");
        completingWaitingChildren = new StateMarker(1, "COMPLETING_WAITING_CHILDREN");
        completingRetry = new StateMarker(1, "COMPLETING_RETRY");
        tooLateToCancel = new StateMarker(1, "TOO_LATE_TO_CANCEL");
        sealed = new StateMarker(1, "SEALED");
        falseSignal = new BooleanSignal(false);
        trueSignal = new BooleanSignal(true);
        pendingSentinel = new PendingSentinel(1);
        emptySentinel = new EmptySentinel(1);
    }

    /**
     * Returns the payload inside a Boxed when it has one, and otherwise the argument itself, which
     * covers null, non-Boxed objects and a Boxed whose payload is null.
     */
    public static final Object unwrapPayload(Object boxedPayload) {
        Boxed boxed;
        boxed = boxedPayload instanceof Boxed ? (Boxed)boxedPayload : null;

        if (boxed != null) {
            Payload data = boxed.payload;
            if (data != null) {
                return data;
            }
        }

        return boxedPayload;

    }

    // Finds or creates the shared "GmsDynamite" thread and caches its context class loader.
    static public synchronized ClassLoader dynamiteClassLoader() {

        // Runs the lookup only while no loader is cached, so a null result is looked up again on
        // the next call.
        if (dynamiteLoader == null) {
            Thread th = dynamiteThread;
            ClassLoader loader = null;
            if (th == null) {

                // Searches under the main thread's thread group, so every caller finds the same
                // "dynamiteLoader" group no matter which thread calls.
                ThreadGroup group = Looper.getMainLooper().getThread().getThreadGroup();
                ThreadGroup tg = (ThreadGroup)null;

                if (group != null) {
                    // Locks on the Void class object, so other code that synchronizes on that
                    // object cannot enumerate or create the group at the same time.
                    synchronized(Void.class) {
                        try {
                            // activeGroupCount is only an estimate, and enumerate fills at most
                            // the array's length, so groups added in the meantime are not seen.
                            int tgCnt = group.activeGroupCount();
                            ThreadGroup[] thgroup = new ThreadGroup[tgCnt];
                            group.enumerate(thgroup);

                            for(int i = 0; i < tgCnt; ++i) {
                                if ("dynamiteLoader".equals(thgroup[i].getName())) {
                                    tg = thgroup[i];
                                    break;
                                }
                            }

                            // Creates the group only when no child of the main group has that
                            // name, so repeated calls reuse one group.
                            if (tg == null) {
                                tg = new ThreadGroup(group, "dynamiteLoader");
                            }

                            int cnt = tg.activeCount();
                            Thread[] threads = new Thread[cnt];
                            tg.enumerate(threads);

                            for(int i = 0; i < cnt; ++i) {
                                Thread tTmp = threads[i];
                                if ("GmsDynamite".equals(tTmp.getName())) {
                                    th = threads[i];
                                    break;
                                }
                            }

                            // A thread with this name is started only when none is found in the
                            // group, so a later lookup in the same process finds it instead of
                            // starting another.
                            if (th == null) {
                                th = new NamedThread(tg, "GmsDynamite");

                                // A new thread starts with a null context loader, so until
                                // something sets one the method returns null and keeps looking
                                // each time.
                                th.setContextClassLoader((ClassLoader)null);
                                th.start();
                            }

                        } catch (SecurityException ex) {
                            String exMsg = ex.getMessage();
                            // 39 is the length of the fixed text "Failed to enumerate
                            // thread/threadgroup ", and String.valueOf turns a null message into
                            // "null", so the capacity always fits.
                            int msgLen = String.valueOf(exMsg).length() + 39;

                            StringBuilder logMsg = new StringBuilder(msgLen).append("Failed to enumerate thread/threadgroup ").append(exMsg);

                            Log.w("DynamiteLoaderV2CL", logMsg.toString());
                        }
                    }
                }

                // Stored even when it is still null after a SecurityException, so the next call
                // tries the search again.
                dynamiteThread = th;
            }

            if (th != null) {
                // Reads the loader while holding the thread's monitor; a SecurityException is
                // logged and leaves loader null.
                synchronized(th) {
                    try {
                        loader = dynamiteThread.getContextClassLoader();
                    } catch (SecurityException ex) {
                        String exMsg = ex.getMessage();
                        // 41 is the length of "Failed to get thread context classloader ", used as
                        // the StringBuilder capacity.
                        StringBuilder logMsg = new StringBuilder(String.valueOf(exMsg).length() + 41).append("Failed to get thread context classloader ").append(exMsg);
                        Log.w("DynamiteLoaderV2CL", logMsg.toString());
                    }
                }
            }

            dynamiteLoader = loader;
        }

        return dynamiteLoader;

    }

    /**
     * Splits the keys of set by their repeating flag: repeating keys go into repeats and the rest
     * into singles, and fallback always starts as emptySentinel. An empty set gives a state with
     * no keys added.
     */
    public static KeyedState buildKeyedState(Set set) {

        KeyedState keyedState = new KeyedState();
        keyedState.fallback = emptySentinel;
        Iterator iterator = set.iterator();

        while(iterator.hasNext()) {
            RepeatKey key = (RepeatKey)iterator.next();
            // A null element is passed to checkNotNull with the name "key" before its repeating
            // field is read.
            checkNotNull(key, "key");
            boolean repeat = key.repeating;
            HashMap repeats = keyedState.repeats;
            HashMap singles = keyedState.singles;

            if (repeat) {
                if (repeat) {
                    // Taking the key out of the other map first keeps it in only one of the two
                    // maps, even if it was put there before.
                    singles.remove(key);
                    repeats.put(key, KeyedState.REPEATED);

                    continue;
                }
            } else {
                repeats.remove(key);
                singles.put(key, KeyedState.SINGLE);
                continue;
            }

            Dialogs.throwIllegalArgumentMessage("key must be repeating");
            return null;
        }

        return keyedState;
    }

    /**
     * On null, passes "<str> must not be null" to CheckFailures.error; for example str "key" gives
     * "key must not be null".
     */
    static public void checkNotNull(Object object, String str) {

        if (object == null) {
            CheckFailures.error(str.concat(" must not be null"));
        }

    }

    /**
     * Joins the arrays in the order given, using two passes: the first adds up the lengths, and
     * the second copies each array at a running offset. For {1,2} and {3}, totalSize is 3, the
     * copies start at positions 0 and 2, and the result is {1,2,3}.
     */
    public static byte[] concatBytes(byte[]... arrays) {

        int totalSize = 0;

        int i;

        // A null element throws NullPointerException here. A total past Integer.MAX_VALUE wraps
        // around, and if it turns negative the allocation below throws NegativeArraySizeException.
        for(i = 0; i < arrays.length; totalSize += arrays[i++].length) {
        }

        byte[] result = new byte[totalSize];
        i = 0;

        int pos = 0;

        for(int i2 = arrays.length; i < i2; ++i) {
            byte[] arr = arrays[i];
            int len = arr.length;
            System.arraycopy(arr, 0, result, pos, len);
            pos += len;
        }

        return result;
    }

    /**
     * The message comes first and the condition second; the message goes to
     * Dialogs.throwIllegalArgumentMessage only when condition is false.
     */
    static public void checkWithMessage(String str, boolean condition) {


        if (!condition) {
            Dialogs.throwIllegalArgumentMessage(str);
        }

    }

    /**
     * Same as checkWithMessage, but with no message.
     */
    static public void require(boolean condition) {
        if (!condition) {
            Dialogs.throwIllegalArgument();
        }

    }

    /**
     * Compares the calling thread's looper with the handler's looper, so it passes only on the
     * thread that handler is bound to.
     */
    static public void checkThread(Handler handler) {

        Looper looper = Looper.myLooper();

        if (looper != handler.getLooper()) {

            String capturedLooperName;

            if (looper != null) {
                capturedLooperName = looper.getThread().getName();
            } else {
                // Threads without a prepared looper get this text in place of a thread name.
                capturedLooperName = "null current looper";
            }

            String looper2Name = handler.getLooper().getThread().getName();

            // 35 is the length of the two fixed parts "Must be called on " and " thread, but got
            // ", and 1 is the closing period; for example "Must be called on main thread, but got
            // worker."
            StringBuilder msgBuilder = new StringBuilder(
                    String.valueOf(looper2Name).length() + 35 + String.valueOf(capturedLooperName).length() + 1);

            msgBuilder.append("Must be called on ").append(looper2Name).append(" thread, but got ").append(capturedLooperName).append(".");

            throw new IllegalStateException(msgBuilder.toString());
        }

    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty.
     */
    static public void checkNotEmpty(String str) {

        if (TextUtils.isEmpty(str)) {
            Dialogs.throwIllegalArgumentMessage("Given String is empty or null");
        }

    }

    static public void checkNotEmptyWith(String str, String message) {

        if (TextUtils.isEmpty(str)) {
            Dialogs.throwIllegalArgumentMessage(message);
        }

    }

    /**
     * Fails only when the calling thread is the main looper's thread; worker threads with or
     * without a looper pass.
     */
    static public void checkNotOnMainThread(String message) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            CheckFailures.error(message);
        }

    }

    /**
     * Reports the fixed text "null reference" through CheckFailures.error; checkNotNullWithMessage
     * below does the same with a caller message.
     */
    static public void checkNotNull(Object o) {

        if (o == null) {
            CheckFailures.error("null reference");
        }

    }

    /** Same as checkNotNull(o). */
    static public void tooLateToCancelState(Object o) {
        checkNotNull(o);
    }

    static public void checkNotNullWithMessage(Object o, String message) {

        if (o == null) {
            CheckFailures.error(message);
        }

    }

    /**
     * Accepts request only while it is still the current wake start: it must be the same object as
     * CrmWakeService.wakeSession, and its generation must equal the counter. A later startWake or
     * disableWakeListening increments that counter, so an older request fails. The account is then
     * checked again with the access key kept in the request.
     */
    public static void confirmWakeStart(Context context, StartRequest request) {

        if (CrmWakeService.wakeSession == request && request.generation == CrmWakeService.generation.get()) {
            verifyActiveAccount(context, request.workspace, request.principal, request.accessKey);
            return;
        }

        Dialogs.throwIllegalArgumentMessage("Wake listening was cancelled. Tap Enable again if you want it on.");
    }

    /**
     * Same shape as checkWithMessage, but the message goes to CheckFailures.error instead of
     * Dialogs.
     */
    public static void checkWithWarning(String str, boolean condition) {

        if (!condition) {
            CheckFailures.error(str);
        }

    }

    /**
     * Starts the buffer at the larger of 8192 bytes and stream.available(), so small files need no
     * regrowth; the stream is read to its end and is not closed.
     */
    public static final byte[] readAll(FileInputStream stream) throws IOException {

        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, stream.available()));
        copyStream(stream, (OutputStream)output);

        byte[] arr = output.toByteArray();

        return arr;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. A read of 0 writes nothing and the loop
     * goes on, and output is neither flushed nor closed.
     */
    public static void copyStream(FileInputStream stream, OutputStream output) throws IOException {

        byte[] buffer = new byte[8192];
        int read = stream.read(buffer);

        while(true) {
            if (read >= 0) {
                output.write(buffer, 0, read);
                read = stream.read(buffer);
            } else {
                return;
            }
        }
    }

    /**
     * Matches type against the full string, a fixed prefix followed by a slash and an error name.
     * Each name maps to a DomErrorCode number, or to a dedicated code class for abort, network,
     * not-supported and security errors. The result comes from MapUtils.wrap with message and a
     * DomErrorCode(22) exception without a message. Any other type string gives a
     * CustomCredentialException carrying type and message unchanged, and a null type throws
     * NullPointerException at the first equals.
     */
    static public CredentialException createCredentialException(String type, String message) {

        try {
            // Built before matching starts, so it exists whether or not type matches.
            CreatePublicKeyCredentialDomException unknownDomException = new CreatePublicKeyCredentialDomException(new DomErrorCode(22), null);
            CredentialException result;

            if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new AbortErrorCode(), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(0), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(1), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(2), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(3), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(4), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(5), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(6), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(7), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(8), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(9), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(10), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new NetworkErrorCode(), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(11), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(12), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(13), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(14), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new NotSupportedErrorCode(), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(15), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(16), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(17), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(18), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new SecurityErrorCode(), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(19), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(20), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(21), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(22), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(23), message, unknownDomException);
            } else if (type.equals("androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR")) {
                result = (CredentialException)MapUtils.wrap(new DomErrorCode(24), message, unknownDomException);
            } else {
                // Thrown only to reach the catch below, which turns an unmatched type into the
                // custom exception.
                throw new UnknownCodeException();
            }

            return result;
        } catch (UnknownCodeException unknownCode) {
            return new CustomCredentialException(type, message);
        }
    }

    /**
     * Throws th unchanged. Because of erasure the cast to T does nothing, so checked exceptions
     * such as IOException or JSONException escape from methods that do not declare them. The
     * RuntimeException return type only lets callers write "throw rethrow(ex)" so the compiler
     * sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T)th;
    }
    
    /**
     * Maps a primitive class to its boxed class by name, for example int to Integer and void to
     * Void, and returns any other class as it is. A typeRef that is not a ClassRef throws
     * ClassCastException at the cast.
     */
    public static final Class toWrapperClass(TypeRef typeRef) {

        Class type = ((ClassRef) typeRef).getJavaClass();
        if (type.isPrimitive()) {
            switch (type.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return type;
    }
    
    /**
     * Reads one resource document whose root must be a font-family start tag. When both authority
     * and queryL are set, it builds a FontProviderRequest of ProviderQuery entries. Otherwise it
     * collects the font children into a FileFontResult, or returns null when there are none. Any
     * Throwable, checked ones included, is rethrown unchanged through rethrow.
     */
    static public FontResult parseFontFamily(XmlResourceParser xml, Resources resources) throws IOException, XmlPullParserException {

        int depth;

        try {
            TimeUnit td = TimeUnit.DAYS;

            depth = xml.next();
            // Event 2 is START_TAG and 1 is END_DOCUMENT, so this skips the prolog, text and
            // comments until the first tag or the end of input.
            while ((depth != 2) && (depth != 1)) {
                depth = xml.next();
            }

            if (depth != 2) {
                throw new XmlPullParserException("No start tag found");
            }

            // require throws XmlPullParserException unless the current event is a start tag named
            // font-family.
            xml.require(2, (String)null, "font-family");
            if (!xml.getName().equals("font-family")) {
                skipElement(xml);
                return null;
            } else {

                // Every value is read before recycle below, since a recycled TypedArray must not
                // be used again.
                TypedArray arguments2 = resources.obtainAttributes(Xml.asAttributeSet(xml), AttrIds.attrGroupA);

                String authority = arguments2.getString(0);
                String queryL = arguments2.getString(5);
                String queryCommon = arguments2.getString(6);
                String queryFallback = arguments2.getString(2);
                int catCodesId = arguments2.getResourceId(1, 0);
                // getInteger returns the given default when the attribute is absent: 1 for
                // matchWeight and 500 for variationSettingsId.
                int matchWeight = arguments2.getInteger(3, 1);
                int variationSettingsId = arguments2.getInteger(4, 500);
                String ttcIndex = arguments2.getString(7);

                arguments2.recycle();
                List certsL;
                if (authority != null && queryL != null) {

                    certsL = loadBase64Arrays(resources, catCodesId);
                    ArrayList<Object> cmd = new ArrayList();

                    // Event 3 is END_TAG, so the loop runs over the children until font-family
                    // closes. Children that are not fallback elements are skipped together with
                    // their whole subtree.
                    while (xml.next() != 3) {
                        if (xml.getEventType() != 2) {
                            continue;
                        }

                        if (!xml.getName().equals("fallback")) {
                            skipElement(xml);
                            continue;
                        }

                        TypedArray attributes3 = resources.obtainAttributes(Xml.asAttributeSet(xml), AttrIds.attrGroupC);
                        ProviderQuery qu;

                        try {
                            String fallbackQuery = attributes3.getString(0);
                            String fallbackFormat = attributes3.getString(1);
                            String fallbackLanguages = attributes3.getString(2);
                            if (fallbackQuery == null) {
                                // A fallback without its query attribute fails the whole parse;
                                // the catch below still releases attributes3 first.
                                throw new XmlPullParserException("query attribute must be set in fallback element");
                            }

                            // Skips anything nested inside the fallback element until its own end
                            // tag.
                            while(xml.next() != 3) {
                                skipElement(xml);
                            }

                            qu = new ProviderQuery(authority, queryL, fallbackQuery, certsL, fallbackFormat, fallbackLanguages);
                        } catch (Throwable failure) {

                            // Releases attributes3 by close, shutdown or recycle, depending on its
                            // runtime type. Any error raised while releasing is attached to the
                            // original failure as suppressed, and that failure is rethrown.
                            if (attributes3 != null) {
                                try {
                                    if (!(attributes3 instanceof AutoCloseable)) {
                                        if (attributes3 instanceof ExecutorService) {
                                            ExecutorService pool = (ExecutorService)attributes3;

                                            if (pool != ForkJoinPool.commonPool()) {
                                                boolean term = pool.isTerminated();
                                                if (!term) {
                                                    pool.shutdown();
                                                    boolean interrupted = false;
                                                    while (!term) {
                                                        try {
                                                            term = pool.awaitTermination(1L, td);
                                                        } catch (InterruptedException interruption) {
                                                            if (!interrupted) {
                                                                pool.shutdownNow();
                                                                interrupted = true;
                                                            }
                                                        }
                                                    }
                                                    if (interrupted) {
                                                        Thread.currentThread().interrupt();
                                                    }
                                                }
                                            }
                                        } else {
                                            attributes3.recycle();
                                        }
                                    } else {
                                        ((AutoCloseable)attributes3).close();
                                    }
                                } catch (Throwable closeFailure) {
                                    failure.addSuppressed(closeFailure);
                                }
                            }

                            throw failure;
                        }

                        // Success path: releases attributes3 in the same way before the query is
                        // added.
                        if (!(attributes3 instanceof AutoCloseable)) {
                            if (attributes3 instanceof ExecutorService) {
                                ExecutorService pool = (ExecutorService)attributes3;

                                if (pool != ForkJoinPool.commonPool()) {
                                    boolean term = pool.isTerminated();
                                    if (!term) {
                                        pool.shutdown();
                                        boolean interrupted = false;
                                        while (!term) {
                                            try {
                                                term = pool.awaitTermination(1L, td);
                                            } catch (InterruptedException interruption) {
                                                if (!interrupted) {
                                                    pool.shutdownNow();
                                                    interrupted = true;
                                                }
                                            }
                                        }
                                        if (interrupted) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }
                            } else {
                                attributes3.recycle();
                            }
                        } else {
                            ((AutoCloseable)attributes3).close();
                        }

                        cmd.add(qu);
                    }

                    // Fallback children, when present, make up the whole query list, and the
                    // font-family's own query attributes are not used.
                    if (!cmd.isEmpty()) {
                        return new FontProviderRequest(cmd, matchWeight, variationSettingsId, ttcIndex);
                    }

                    // Without fallback children the provider form needs queryCommon;
                    // queryFallback, when set, is added as a second query after it.
                    if (queryCommon == null) {
                        Dialogs.throwIllegalArgumentMessage("The provider font XML requires query attribute or fallback children.");
                        return null;
                    }

                    cmd.add(new ProviderQuery(authority, queryL, queryCommon, certsL, (String)null, (String)null));
                    if (queryFallback != null) {
                        cmd.add(new ProviderQuery(authority, queryL, queryFallback, certsL, (String)null, (String)null));
                    }

                    return new FontProviderRequest(cmd, matchWeight, variationSettingsId, ttcIndex);
                } else {
                    ArrayList files = new ArrayList();

                    int weight;
                    int ttcIndex2;

                    // File form: each font child becomes one FileEntry; other children are skipped
                    // with their subtrees.
                    while(xml.next() != 3) {
                        if (xml.getEventType() == 2) {
                            if (xml.getName().equals("font")) {
                                TypedArray attributes3 = resources.obtainAttributes(Xml.asAttributeSet(xml), AttrIds.attrGroupB);
                                // Each value is read from the first of two attribute indices that
                                // holds a value. For example, weight comes from index 8 when it is
                                // set, otherwise from index 1, and defaults to 400. depth and
                                // ttcIndex2 are reused here only as those index holders.
                                int weight2 = 1;
                                if (attributes3.hasValue(8)) {
                                    weight2 = 8;
                                }

                                weight = attributes3.getInt(weight2, 400);
                                depth = 2;
                                if (attributes3.hasValue(6)) {
                                    depth = 6;
                                }

                                // inties is later turned into a boolean, true only when the stored
                                // value is 1.
                                int inties = attributes3.getInt(depth, 0);
                                depth = 3;
                                if (attributes3.hasValue(9)) {
                                    depth = 9;
                                }

                                ttcIndex2 = 4;
                                if (attributes3.hasValue(7)) {
                                    ttcIndex2 = 7;
                                }

                                String filename = attributes3.getString(ttcIndex2);
                                ttcIndex2 = attributes3.getInt(depth, 0);
                                if (attributes3.hasValue(5)) {
                                    depth = 5;
                                } else {
                                    depth = 0;
                                }

                                // The resource id and the path string are both read from index 5
                                // when it is set, otherwise from index 0.
                                int fontResId = attributes3.getResourceId(depth, 0);

                                String fontPath = attributes3.getString(depth);
                                attributes3.recycle();

                                while(xml.next() != 3) {
                                    skipElement(xml);
                                }

                                files.add(new FileEntry(fontPath, weight, inties == 1, filename, ttcIndex2, fontResId));
                            } else {
                                skipElement(xml);
                            }
                        }
                    }

                    // A font-family with no font children gives null rather than an empty result.
                    if (files.isEmpty()) {
                        return null;
                    }

                    FileEntry[] entries = (FileEntry[])files.toArray(new FileEntry[0]);
                    return new FileFontResult(entries);
                }
            }

        } catch(Throwable ex) {

            throw rethrow(ex);
        }

    }

    // Skips the current element together with all of its nested children.
    static public void skipElement(XmlPullParser engine) throws IOException, XmlPullParserException {

        // Expects the parser to sit on a start tag: counter counts open elements, up on START_TAG
        // (2) and down on END_TAG (3). At <a><b/></a> starting on <a>, the events <b>, </b>, </a>
        // move it 2, 1, 0, and the loop stops on </a>.
        int counter = 1;

        while (counter > 0) {
            int next = engine.next();
            if (next == 2) {
                counter++;
            } else if (next == 3) {
                counter--;
            }
        }

    }


    /**
     * Turns an array resource into a list of lists of decoded bytes. Key 0 or an empty array gives
     * an empty list. An array of references gives one inner list per non-zero referenced string
     * array, and an array of strings gives one inner list.
     */
    static public List loadBase64Arrays(Resources resources, int key) {

        if (key == 0) {
            return Collections.emptyList();
        } else {
            TypedArray typeArray = resources.obtainTypedArray(key);

            List list;
            try {
                if (typeArray.length() == 0) {
                    return Collections.emptyList();
                }

                List listA = new ArrayList();
                // Type 1 is a reference: the array holds ids of further string arrays.
                if (typeArray.getType(0) == 1) {
                    for(int i = 0; i < typeArray.length(); ++i) {
                        int resourceId = typeArray.getResourceId(i, 0);
                        if (resourceId != 0) {
                            String[] base64Array = resources.getStringArray(resourceId);
                            ArrayList certSet = new ArrayList();

                            for (String base64Cert : base64Array) {
                                // Flag 0 is Base64.DEFAULT decoding; a malformed string throws
                                // IllegalArgumentException out of this method.
                                byte[] certByteArray = Base64.decode(base64Cert, 0);
                                certSet.add(certByteArray);
                            }

                            listA.add(certSet);
                        }
                    }
                } else {
                    String[] base64Array = resources.getStringArray(key);
                    ArrayList certSet = new ArrayList();

                    for (String base64Cert : base64Array) {
                        byte[] certByteArray = Base64.decode(base64Cert, 0);
                        certSet.add(certByteArray);
                    }

                    listA.add(certSet);
                }

                list = listA;
            } finally {
                // Runs on every path, including the empty-array return above, so the TypedArray is
                // always recycled.
                typeArray.recycle();
            }

            return list;
        }

    }

    public Object parseResult(int code, Intent intent) {


        switch (fullName) {
            case 0:
                // -1 is Activity.RESULT_OK; a cancelled request, or one missing either extra,
                // gives Constants.EMPTY.
                if (code != -1) return Constants.EMPTY;

                if (intent != null) {

                    String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                    int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                    if (grantResults == null) return Constants.EMPTY;
                    if (permissions == null) return Constants.EMPTY;

                    ArrayList<Boolean> resultList = new ArrayList(grantResults.length);
                    for (int i = 0; i < grantResults.length; ++i) {
                        // 0 is PackageManager.PERMISSION_GRANTED, so each grant code becomes true
                        // only when it is 0.
                        Boolean resultElement = grantResults[i] == 0 ? Boolean.valueOf(true) : Boolean.valueOf(false);
                        resultList.add(resultElement);
                    }

                    ArrayList permissionsF1 = new ArrayList();
                    // Null names are left out before pairing, so names are paired by their place
                    // among the non-null ones.
                    for (String permissionName : permissions) {
                        if (permissionName != null) {
                            permissionsF1.add(permissionName);
                        }
                    }

                    Iterator firstIterator = permissionsF1.iterator();
                    Iterator secondIterator = resultList.iterator();
                    int w = CollectionUtils.size(permissionsF1);
                    int w2 = CollectionUtils.size(resultList);
                    List zipResult = new ArrayList(Math.min(w, w2));

                    // Pairs names with grants in order and stops at the shorter list. For example,
                    // names [CAMERA, RECORD_AUDIO] with grants [0, -1] give CAMERA true and
                    // RECORD_AUDIO false, and the pairs go to MapUtils.fromList.
                    while (firstIterator.hasNext() && secondIterator.hasNext()) {
                        Object permNameItem = firstIterator.next();
                        Object grantItem = secondIterator.next();
                        Pair itemEntry = new Pair(permNameItem, grantItem);
                        zipResult.add(itemEntry);

                    }

                    return MapUtils.fromList(zipResult);


                } else {

                    return Constants.EMPTY;

                }

            case 1:
                ActivityResult activityResult = new ActivityResult(code, intent);
                return activityResult;
            default:
                ActivityResult activityResult2 = new ActivityResult(code, intent);
                return activityResult2;

        }

    }

    /**
     * True only when collection is already ordered by an equal comparator. For a SortedSet that
     * comparator is its own, with NaturalOrdering.INSTANCE standing in for the null that means
     * natural order; for an OrderedCollection it is the comparator field. Any other collection
     * gives false.
     */
    public static boolean sameOrdering(Collection collection, Comparator comparator) {

        // The getClass calls are only null checks and throw NullPointerException on a null
        // argument.
        comparator.getClass();
        collection.getClass();
        Comparator existingComparator;


        if (collection instanceof SortedSet) {

            existingComparator = ((SortedSet)collection).comparator();
            if (existingComparator == null) {
                existingComparator = NaturalOrdering.INSTANCE;
            }


        } else {


            if (!(collection instanceof OrderedCollection)) {
                return false;
            }

            existingComparator = ((OrderedCollection)collection).comparator;

        }

        return comparator.equals(existingComparator);

    }

    public static final Pair pairOf(Object first, Object second) {

        return new Pair(first, second);
    }

    /** A key and its value for a map literal. */
    public static Pair pair(String key, Object value) {
        return new Pair(key, value);
    }

    /** Reads the rest of stream into a byte array; the stream is not closed. */
    public static byte[] readBytes(FileInputStream stream) throws IOException {
        return kotlin.io.ByteStreamsKt.readBytes(stream);
    }

    /** Same as startWake, with a JSONException thrown unchanged but undeclared. */
    public static StartRequest wakeRequest(MainActivity context, String workspace, String principal) {
        try {
            return startWake(context, workspace, principal);
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /** Same as verifyActiveAccount: a running wake service still belongs to the active account. */
    public static void checkWakeIdentity(Context context, String workspace, String principal, String access) {
        verifyActiveAccount(context, workspace, principal, access);
    }

    /** True while wake listening runs and its account still checks out (resumeWake). */
    public static boolean isWakeListening(Context context) {
        return resumeWake(context);
    }

    /**
     * Checks that request is still the current wake start and that its account checks out, then
     * queues it for the wake service to take.
     */
    public static void prepareWake(Context context, StartRequest request) {
        confirmWakeStart(context, request);
        // Queued only after confirmWakeStart has run its generation and account checks.
        CrmWakeService.pendingStart = request;
    }

    /**
     * Frees the microphone from wake listening before the app uses it: a running, unpaused wake
     * service is paused and waited for (setWakePaused). Without one nothing happens.
     */
    public static void pauseWake(Context context) {
        CrmWakeService serviceInstance = CrmWakeService.activeService;
        // Only a service that is neither stopped nor already paused is paused, so calling this
        // twice does not wait again.
        if (serviceInstance != null && !serviceInstance.stopped.get() && !serviceInstance.stopRequested) {
            setWakePaused(context, true);
        }
    }

    /**
     * Re-checks the running wake service after its account, business or voice profile may have
     * changed: a service whose account no longer checks out is stopped; otherwise it serves the
     * current start (a start waiting for the service it now runs for is done) and shows its state
     * again. Without a running service nothing happens.
     */
    public static void refreshWake(Context context) {
        CrmWakeService serviceInstance = CrmWakeService.activeService;
        if (serviceInstance == null || serviceInstance.stopped.get()) {
            return;
        }
        // resumeWake is false when the service's account, business or access key no longer matches
        // the stored data, and then the service is shut down completely.
        if (!resumeWake(context)) {
            disableWakeListening(context);
            return;
        }
        StartRequest request = CrmWakeService.wakeSession;
        // A matching generation shows the running service was started for this request, so
        // clearing wakeSession ends the "still starting" state that ensureVoiceIdle rejects.
        if (request != null && request.generation == serviceInstance.startGeneration) {
            CrmWakeService.wakeSession = null;
        }
        serviceInstance.publishState(serviceInstance.stopRequested ? "paused" : "listening", null);
    }

    /**
     * Stops wake listening in any state and returns {"active": false}. Incrementing the generation
     * first voids every StartRequest given out so far, so a pending start fails confirmWakeStart
     * later. stopService is called even when no instance is known.
     */
    public static Map disableWakeListening(Context context) {

        CrmWakeService.generation.incrementAndGet();
        CrmWakeService.wakeSession = null;
        CrmWakeService crmWakeService = CrmWakeService.activeService;

        if (crmWakeService != null) {

            // Marks the service stopped and paused, and stops the recorder, all under its lock.
            synchronized (crmWakeService.lock) {
                crmWakeService.stopped.set(true);
                crmWakeService.stopRequested = true;
                // Sharing the service's latch through stoppedLatch lets ensureVoiceIdle refuse new
                // voice turns while its count is 1, that is, until that microphone session has
                // closed.
                CrmWakeService.stoppedLatch = CrmWakeService.closeLatch = crmWakeService.latch;

                try {
                    AudioRecord localRecorder = crmWakeService.recorder;

                    if (localRecorder != null) {
                        // Exceptions from stop are ignored, so a recorder that has not started or
                        // is already released cannot keep the shutdown from going on.
                        localRecorder.stop();
                    }

                } catch (Exception ignored) {
                }
            }

        }

        Intent intent = new Intent((Context)context, CrmWakeService.class);
        context.stopService(intent);

        Map result = Collections.singletonMap("active", false);


        return (Map)result;
    }

    /**
     * Changes nothing. It returns true only when a service exists, is not stopped, and
     * verifyActiveAccount accepts its workspace, principal and access key; any Exception from that
     * check gives false.
     */
    public static boolean resumeWake(Context context) {

        CrmWakeService serviceInstance = CrmWakeService.activeService;
        boolean stoppedValue = false;

        if (serviceInstance != null) {
            Boolean stoppedStatus = serviceInstance.stopped.get();

            if (serviceInstance != null && stoppedStatus == stoppedValue) {


                try {
                    verifyActiveAccount(context, serviceInstance.workspace, serviceInstance.principal, serviceInstance.access);
                    return true;
                } catch (Exception e) {
                    return false;
                }


            } else {

                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Starts a wake request for workspace and principal; both must be non-null. It is refused
     * while AssistantRuntime reports an attached engine. Each call takes a new generation, so it
     * supersedes any earlier request, and it records the access key from the stored data so that
     * later checks notice access changes.
     */
    public static StartRequest startWake(MainActivity context, String workspace, String principal) throws JSONException {


        workspace.getClass();
        principal.getClass();
        if (AssistantRuntime.isEngineAttached()) {

            CheckFailures.error("End the live voice call before enabling wake listening.");
            return null;

        } else {
            // A null access skips the access-key comparison, because no key has been recorded yet
            // at this point.
            verifyActiveAccount(context, workspace, principal, (String)null);
            String stored;
            // A missing "crm.bin" reads as "{}", giving a key built mostly from empty strings.
            StartRequest request = new StartRequest(CrmWakeService.generation.incrementAndGet(), workspace, principal, workspaceAccessKey(new JSONObject((stored = LocalDataStore.instance.readEncrypted(context, "crm.bin")) == null ? "{}" : stored)));
            CrmWakeService.wakeSession = request;
            return request;


        }
    }

    /**
     * Pauses or resumes a running service and returns wakeStatus; with no service it only returns
     * the status. Resuming is refused while an engine is attached, and pausing is not. Checked
     * exceptions, including InterruptedException from the wait, are rethrown unchanged.
     */
    public static Map setWakePaused(Context context, boolean paused) {

        try {
            if (!paused && AssistantRuntime.isEngineAttached()) {

                CheckFailures.error("End the live voice call before resuming wake listening.");
                return null;

            } else {

                CrmWakeService serviceInstance = CrmWakeService.activeService;

                if (serviceInstance != null) {

                    verifyActiveAccount(context, serviceInstance.workspace, serviceInstance.principal, serviceInstance.access);
                    CountDownLatch latch;


                    if (paused) {
                        // Sets the pause flag and stops the recorder under the lock, then copies
                        // the latch so it can be waited on after the lock is released.
                        synchronized (serviceInstance.lock) {
                            serviceInstance.stopRequested = true;

                            try {

                                AudioRecord localRecorder = serviceInstance.recorder;

                                if (localRecorder != null) {
                                    localRecorder.stop();
                                }

                            } catch (Exception ignored) {
                            }

                            latch = serviceInstance.latch;
                        }

                        // Waits up to 3 seconds for the latch to reach zero. On a timeout the
                        // service stays marked paused, but "paused" is not published yet.
                        if (!latch.await((long) 3, TimeUnit.SECONDS)) {
                            CheckFailures.error("The wake microphone is still closing. Try again.");
                            return null;
                        }

                        serviceInstance.publishState("paused", (String) null);
                    } else {

                        // Resuming checks the account a second time, this time with the service
                        // itself as the Context.
                        verifyActiveAccount(serviceInstance, serviceInstance.workspace, serviceInstance.principal, serviceInstance.access);
                        long currentElapsedTime = SystemClock.elapsedRealtime();
                        // Stamped with elapsedRealtime, which keeps counting during deep sleep and
                        // is not changed by wall-clock updates.
                        serviceInstance.lastActivityTime = currentElapsedTime;
                        synchronized (serviceInstance.lock) {
                            serviceInstance.stopRequested = false;
                        }

                    }

                }

                return wakeStatus(context);
            }
        } catch (Throwable ex) {

            throw rethrow(ex);
        }

    }

    /**
     * Builds the status map. active is true for a service that is not stopped, paused mirrors
     * stopRequested, and "foreground" carries AssistantRuntime.isReady(). With no service this
     * gives {active=false, paused=false, foreground=<ready>}.
     */
    public static Map wakeStatus(Context context) {

        CrmWakeService serviceInstance = CrmWakeService.activeService;
        boolean isActive = serviceInstance != null ? !serviceInstance.stopped.get() : false;
        boolean isPaused = serviceInstance != null ? serviceInstance.stopRequested : false;
        boolean isReady = AssistantRuntime.isReady();

        Pair statusPair = new Pair("active", isActive);
        Pair pausedPair = new Pair("paused", isPaused);
        Pair readyPair = new Pair("foreground", isReady);


        return MapUtils.mapOfPairs(statusPair, pausedPair, readyPair);

    }

    /**
     * Checks that workspace is the active business and principal is the cloud user in the stored
     * data, and that the account is not pending removal. It then applies that business and, when
     * access is given, compares it with a key built from the current data. Any Throwable,
     * including a JSONException from bad stored text, is rethrown unchanged.
     */
    public static void verifyActiveAccount(Context context, String workspace, String principal, String access) {

        try {
            workspace.getClass();
            principal.getClass();
            String stored = LocalDataStore.instance.readEncrypted(context, "crm.bin");
            JSONObject deviceObj = new JSONObject(stored == null ? "{}" : stored);
            if (workspace.equals(CloudAccountManager.getActiveBusinessId(deviceObj)) && principal.equals(CloudAccountManager.getCloudUserId(context))) {

                if (!CloudAccountManager.isAccountRemovalPending(CloudAccountManager.kind9, deviceObj)) {
                    String serializedObj = deviceObj.toString();
                    serializedObj.getClass();
                    // The active business and the account are applied again on every successful
                    // check, before the access key is compared.
                    CloudAccountManager.applyActiveBusiness(context, serializedObj);
                    FollowUpReminders.KIND_3.ensureActiveAccount(context, workspace);
                    // Any change to the business id, userId, accessEpoch, role or scope produces a
                    // different key, so a service started under the old access fails here.
                    if (access != null && !access.equals(workspaceAccessKey(deviceObj))) {
                        Dialogs.throwIllegalArgumentMessage("Business access changed. Enable wake listening again.");
                    }
                    return;
                }

                Dialogs.throwIllegalArgumentMessage("This business is locked. Unlock it before using voice.");
                return;

            }

            Dialogs.throwIllegalArgumentMessage("The active account or business changed. Enable wake listening again.");

        } catch(Throwable ex) {

            throw rethrow(ex);
        }

    }

    /**
     * Decides whether a voice turn may start, checking in order. A start in progress, or a
     * stoppedLatch whose count is exactly 1, is reported through CheckFailures.error. Then a
     * running service must have its account accepted, be paused, have its latch at zero and have
     * no recorder; otherwise IllegalStateException is thrown.
     */
    public static void ensureVoiceIdle(Context context) {

        if (CrmWakeService.wakeSession != null) {
            CheckFailures.error("Wait for wake listening to finish starting before beginning a voice turn.");

        } else {

            if (CrmWakeService.stoppedLatch != null) {

                CountDownLatch localStoppedLatch = CrmWakeService.stoppedLatch;

                if (localStoppedLatch != null) {

                    long latchCount = localStoppedLatch.getCount();

                    // A count of 1 means the previous microphone session has not counted down yet;
                    // a count of 0 lets the checks go on.
                    if (latchCount == 1L) {
                        CheckFailures.error("Wait for the previous microphone session to close.");
                        return;
                    }

                }
            }

            CrmWakeService serviceInstance = CrmWakeService.activeService;

            if (serviceInstance != null) {
                boolean isServiceStopped = serviceInstance.stopped.get();

                if (serviceInstance != null && !isServiceStopped) {

                    verifyActiveAccount(context, serviceInstance.workspace, serviceInstance.principal, serviceInstance.access);

                    boolean throwFlag;

                    // The three conditions are read together under the service lock so that they
                    // describe one moment, and the exception is thrown after the lock is released.
                    synchronized (serviceInstance.lock) {

                        boolean isStopRequested = serviceInstance.stopRequested;

                        if (!isStopRequested) {
                            throwFlag = true;
                        } else {

                            CountDownLatch latch = serviceInstance.latch;

                            if (latch.getCount() != 0L) {
                                throwFlag = true;
                            } else {

                                // Even after the latch reaches zero, a recorder that is still set
                                // keeps the turn blocked.
                                throwFlag = serviceInstance.recorder != null;

                            }
                        }
                    }


                    if (throwFlag) {
                        throw new IllegalStateException("Pause wake listening and wait for the microphone before starting a voice turn.");
                    }
                }
            }
        }

    }




    /**
     * Returns a JSON array string of five values in a fixed order: active business id, userId,
     * accessEpoch, role and scope. For example business "b7" with cloudWorkspace userId "u2",
     * accessEpoch "5", role "admin", scope "all" gives ["b7","u2","5","admin","all"].
     */
    public static String workspaceAccessKey(JSONObject raw) {

        JSONObject settings = raw.optJSONObject("settings");
        JSONObject workspace = settings != null ? settings.optJSONObject("cloudWorkspace") : null;

        String activeBusinessId = CloudAccountManager.getActiveBusinessId(raw);
        // optString gives "" for a missing key, and the null checks only apply when settings or
        // cloudWorkspace is absent, so a missing field always turns into an empty string in the
        // key.
        String userId = workspace != null ? workspace.optString("userId") : null;
        if (userId == null) {
            userId = "";
        }
        String accessEpoch = workspace != null ? workspace.optString("accessEpoch") : null;
        if (accessEpoch == null) {
            accessEpoch = "";
        }
        String role = workspace != null ? workspace.optString("role") : null;
        if (role == null) {
            role = "";
        }
        String scope = workspace != null ? workspace.optString("scope") : null;
        if (scope == null) {
            scope = "";
        }
        String jsonArray = new JSONArray().put(activeBusinessId).put(userId).put(accessEpoch).put(role).put(scope).toString();

        return jsonArray;

    }



}
