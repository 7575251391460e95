package unnamed;

import android.media.AudioFocusRequest;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The state of one live voice call, shared by its manager, its audio workers and the activity.
 * PermissionState and ActiveCallState are this class under the names other callers use, and
 * several fields are one object under two or more names: session, sessionToken, businessId, key
 * and request are the call's registry token; lock and stateLock its audio lock; queue and buffer
 * its playback queue; levelMeter and stream its level meter; endListeners and pendingTasks the
 * callbacks run once it is released; captureSequence and focusVersion the counter bumped on
 * every focus change, so audio read across a change is dropped. backgroundCalls,
 * runsInBackground and notificationsEnabled all say the call may go on in the background, which
 * needs notifications for its Stop control; backgroundTasks and keepAlive say it may keep
 * assistant tasks running.
 */
public class ActiveCall {
    /** Longest time a file picker may hold the call paused before the call ends. */
    public static final long FOCUS_LIMIT_MS = 120000L;

    public final BusinessSession session;
    public final BusinessSession sessionToken;
    public final BusinessSession businessId;
    public final BusinessSession key;
    public final BusinessSession request;
    /** Account and business the call started under; see LiveVoiceCallManager.buildSessionKey. */
    public final String sessionKey;
    public final boolean backgroundCalls;
    public final boolean runsInBackground;
    public final boolean notificationsEnabled;
    public final boolean backgroundTasks;
    public final boolean keepAlive;
    /** Whether the floating call overlay is wanted (setting aiLiveCallOverlay). */
    public final boolean overlay;

    public final Object lock = new Object();
    public final Object stateLock = lock;
    public final AudioFocusState focus = new AudioFocusState();
    public final long focusLimit = FOCUS_LIMIT_MS;
    public final AtomicLong captureSequence = new AtomicLong();
    public final AtomicLong focusVersion = captureSequence;
    /** Bumped when the call is failed or finished. */
    public final AtomicLong generation = new AtomicLong();
    /** Set once the release worker was queued. */
    public final AtomicBoolean launched = new AtomicBoolean();
    public final AudioBuffer queue = new AudioBuffer();
    public final AudioBuffer buffer = queue;
    public final PlaybackCounters counters = new PlaybackCounters();
    public final PlaybackMeter levelMeter = new PlaybackMeter();
    public final PlaybackMeter stream = levelMeter;
    public final List endListeners = new ArrayList();
    public final List pendingTasks = endListeners;
    /** The user muted the microphone; captured audio is then not sent. */
    public final BooleanBox microphoneMuted = new BooleanBox();
    /** Microphone checks still waiting for their result. */
    public final AtomicLong sessionGeneration = new AtomicLong();
    /** Bumped when a new microphone watchdog starts, so results of older ones are ignored. */
    public final AtomicLong microphoneWatchdogGeneration = new AtomicLong();
    /** Captured chunks sent to Dart and not yet acknowledged. */
    public final AtomicInteger overloadCount = new AtomicInteger();

    /** The call's audio is up: recorder and speaker run, so audio may be written. */
    public volatile boolean connected;
    public volatile boolean playing;
    public volatile double level;
    public volatile boolean incomingCall;
    /** Captured audio is not sent (listen-only review). */
    public volatile boolean captureDisabled;
    public volatile String resultText;
    public volatile String endReason;
    public AudioWorker interruptTimeout;
    public AudioWorker playbackTask;
    public volatile AudioRecord recorder;
    public volatile AudioTrack track;
    public Thread captureThread;
    public Thread playbackThread;
    public RecordingCallback recordingCallback;
    public AudioSink sink;
    public AudioFocusRequest focusRequest;
    public boolean speakerRouted;
    public boolean communicationMode;
    public boolean previousSpeakerphone;
    public boolean modeChanged;
    public int previousMode;
    public double lastLevel;
    public long lastLevelReportMs;

    public ActiveCall(BusinessSession session, String sessionKey, boolean backgroundCalls, boolean backgroundTasks, boolean overlay) {
        this.session = session;
        this.sessionToken = session;
        this.businessId = session;
        this.key = session;
        this.request = session;
        this.sessionKey = sessionKey;
        this.backgroundCalls = backgroundCalls;
        this.runsInBackground = backgroundCalls;
        this.notificationsEnabled = backgroundCalls;
        this.backgroundTasks = backgroundTasks;
        this.keepAlive = backgroundTasks;
        this.overlay = overlay;
    }
}
