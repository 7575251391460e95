/*
 * A full-screen viewer that takes a one-time media ticket from MediaOpener, builds its whole
 * layout in code and shows audio or video through a MediaPlayer, or has other kinds loaded on a
 * single background executor (PDFs also get page buttons). onCreate consumes the pending ticket
 * and builds the views, then either sets up the player or starts loadOriginal. The lifecycle
 * callbacks share the state fields. onResume re-checks access, may auto-start playback and posts
 * the progress updater, and onPause pauses. onStop releases the player and finishes, and onDestroy
 * frees the surface, bitmap and executor and revokes any shared link.
 */
package com.belnolia.belnolia_crm;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.AssistantRuntime;
import unnamed.ClickForwarder;
import unnamed.ErrorListener;
import unnamed.FocusChangeListener;
import unnamed.InsetsListener;
import unnamed.LoadOriginalTask;
import unnamed.LocalDataStore;
import unnamed.MediaCompletionListener;
import unnamed.MediaOpener;
import unnamed.PendingMedia;
import unnamed.PlaybackSeekListener;
import unnamed.PreparedListener;
import unnamed.SetPlaybackSpeedTask;
import unnamed.SharedFileManager;
import unnamed.SurfaceListener;
import unnamed.Task;
import unnamed.TaskRunnable;
import unnamed.Ticket;
import unnamed.ViewerAction;
import unnamed.WakeListening;

public final class CrmMediaViewerActivity extends Activity {
    private static final int controlHeight = 52;
    /**
     * Read by the viewer's actions and click forwarding before they run; carry no state.
     */
    public static int initMarker;
    public static int requestCode;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Ticket ticket;
    public LinearLayout root;
    public FrameLayout body;
    public TextView status;
    public Button play;
    public SeekBar seek;
    public Bitmap bitmap;
    public Surface surface;
    public MediaPlayer player;
    public AudioFocusRequest audioFocusRequest;
    public boolean prepared;
    public float speed = 1f;
    /**
     * page is the zero-based page shown; index is the page count the last render reported.
     */
    public int page;
    /**
     * Starts at 1 so there is a page count before any render has reported one.
     */
    public int index = 1;
    /**
     * True while a load is in flight, so loadOriginal ignores repeated requests.
     */
    public boolean loading;
    /**
     * Increased for each load and again in onDestroy, so a load started earlier carries a number
     * that no longer equals the current one.
     */
    public int generation;
    /**
     * Tracks whether the activity is between onResume and onPause; startPlayback does nothing
     * while it is false.
     */
    public boolean resumed;
    /**
     * Cleared by the first startPlayback attempt, so onResume auto-starts playback at most once.
     */
    public boolean autoPlay = true;
    /**
     * Posted from onResume and removed in onPause and onDestroy.
     */
    public final TaskRunnable progressUpdater = new TaskRunnable(1, this);

    /**
     * Clamps negative times to zero and truncates to whole seconds, e.g. 125000 ms gives 125 s,
     * shown as "2:05", and -40 gives "0:00".
     */
    public static final String formatTime(CrmMediaViewerActivity activity, int millis) {
        int seconds = (millis < 0 ? 0 : millis) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // The window starts secure so nothing can be captured before the stored setting has been
        // read.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        try {
            String handle = getIntent().getStringExtra("ticket");
            if (handle == null) {
                handle = "";
            }
            // The pending slot is cleared before the handle is compared, so each handoff can be
            // used once, even when it does not match.
            PendingMedia pending = MediaOpener.pending;
            MediaOpener.pending = null;
            if (pending != null && Objects.equals(pending.handle, handle)) {
                Ticket candidate = (Ticket) pending.ticket;
                // A ticket is only accepted for a short time after it was issued
                long age = SystemClock.elapsedRealtime() - candidate.issuedAt;
                // The age must fall between 0 and 30000 ms inclusive; a negative age, such as a
                // timestamp from before a reboot, is rejected as well.
                if (0L <= age && age < 30001L) {
                    MediaOpener.resolveCachedFile(this, candidate);
                    ticket = candidate;
                    // Only one viewer stays open: any other viewer still referenced is finished
                    // before this one takes the weak reference.
                    Activity previous = MediaOpener.activeViewer.get();
                    if (previous != null && previous != this) {
                        previous.finish();
                    }
                    MediaOpener.activeViewer = new WeakReference<>(this);
                    String stored = LocalDataStore.INSTANCE.read(this, "crm.bin");
                    JSONObject data = new JSONObject(stored == null ? "{}" : stored);
                    Window window = getWindow();
                    JSONObject settings = data.optJSONObject("settings");
                    // Screenshots are blocked only when a settings object exists and sets
                    // allowScreenshots to false; a missing object or key allows them.
                    if (settings != null && !settings.optBoolean("allowScreenshots", true)) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    String themeMode = settings != null ? settings.optString("themeMode") : null;
                    // "dark" or "light" forces the theme, and any other value, including no
                    // settings, follows the system night mode.
                    var dark = "dark".equals(themeMode)
                            || (!"light".equals(themeMode)
                            && (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                            == Configuration.UI_MODE_NIGHT_YES);
                    var background = dark ? Color.rgb(11, 25, 35) : Color.rgb(247, 250, 251);
                    var foreground = dark ? Color.rgb(235, 245, 246) : Color.rgb(17, 43, 55);
                    root = new LinearLayout(this);
                    root.setOrientation(LinearLayout.VERTICAL);
                    root.setBackgroundColor(background);
                    root.setPadding(dpToPx(12), 0, dpToPx(12), 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // From Android R the insets are handled by a listener; older versions let
                        // the root fit the system windows instead.
                        root.setOnApplyWindowInsetsListener(new InsetsListener(this));
                    } else {
                        root.setFitsSystemWindows(true);
                    }
                    var header = new LinearLayout(this);
                    header.setGravity(Gravity.CENTER_VERTICAL);
                    var title = new TextView(this);
                    title.setText(ticket.name);
                    title.setTextColor(foreground);
                    title.setTextSize(18);
                    title.setMaxLines(2);
                    header.addView(title, new LinearLayout.LayoutParams(
                            0, dpToPx(64), 1f));
                    header.addView(createButton("Close", new ViewerAction(this, 0)));
                    root.addView(header);
                    body = new FrameLayout(this);
                    root.addView(body, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            0,
                            1f));
                    status = new TextView(this);
                    status.setTextColor(foreground);
                    status.setTextSize(14);
                    status.setPadding(0, dpToPx(8), 0, dpToPx(8));
                    status.setText("Loading original…");
                    root.addView(status);
                    // The button to open the original elsewhere is shown only when the ticket has
                    // no shared handle.
                    if (ticket.sharedHandle == null) {
                        root.addView(createButton("Open original in another app", new ViewerAction(this, 1)));
                    }
                    setContentView(root);

                    var playable = Arrays.asList("audio", "video")
                            .contains(ticket.kind);
                    if (playable) {
                        setupMediaView();
                        return;
                    }
                    if (ticket.kind.equals("pdf")) {
                        var navigation = new LinearLayout(this);
                        navigation.addView(createButton("Previous page", new ViewerAction(this, 2)),
                                new LinearLayout.LayoutParams(0, dpToPx(controlHeight), 1f));
                        navigation.addView(createButton("Next page", new ViewerAction(this, 3)),
                                new LinearLayout.LayoutParams(0, dpToPx(controlHeight), 1f));
                        // Inserted before the last child, so the status line (or the open-original
                        // button when present) stays at the bottom.
                        root.addView(navigation, root.getChildCount() - 1);
                    }
                    loadOriginal();
                    return;
                }
            }
            // Reached when there is no pending ticket, the handle differs or the ticket is too
            // old; the catch below turns the message into a toast and closes the viewer.
            throw new IllegalArgumentException("Open this media again from Nimbus Desk.");
        } catch (Exception e) {
            Toast.makeText(this,
                    e.getMessage() != null ? e.getMessage() : "This file cannot be opened.",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Builds the seek bar, the play button and the speed buttons, all disabled or idle until the
     * player is ready. It then adds either a TextureView, whose surface listener supplies the
     * surface for video, or a plain label, and prepares audio at once without a surface.
     */
    public final void setupMediaView() {
        play = createButton("Play", new ViewerAction(this, 4));
        play.setEnabled(false);
        seek = new SeekBar(this);
        seek.setEnabled(false);
        seek.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
        // Each control row goes in before the last child, so after this method the order is seek
        // bar, controls, then the bottom child.
        root.addView(seek, root.getChildCount() - 1);
        var controls = new LinearLayout(this);
        controls.setGravity(Gravity.CENTER);
        controls.addView(play, new LinearLayout.LayoutParams(0, dpToPx(controlHeight), 1f));
        Arrays.asList(1f, 1.5f, 2f).forEach(value ->
        {
            String label;
            // Exact float comparison works here because the values come from the literal list 1,
            // 1.5 and 2.
            if (value == 1f) {
                label = "1×";
            } else if (value == 2f) {
                label = "2×";
            } else {
                label = "1.5×";
            }
            controls.addView(createButton(label, new SetPlaybackSpeedTask(this, value)),
                    new LinearLayout.LayoutParams(0, dpToPx(controlHeight), 1f));
        });
        root.addView(controls, root.getChildCount() - 1);

        if (ticket.kind.equals("video")) {
            var view = new TextureView(this);
            body.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setSurfaceTextureListener(new SurfaceListener(this, view));
        } else {
            var label = new TextView(this);
            label.setText("Audio recording");
            label.setTextSize(24);
            label.setTextColor(Color.rgb(25, 151, 163));
            label.setGravity(Gravity.CENTER);
            body.addView(label, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            prepareMedia(null);
        }
    }

    public final Button createButton(String label, Task action) {
        Button button = new Button(this);
        button.setText(label);
        button.setContentDescription(label);
        button.setAllCaps(false);
        // Clicks go through a ClickForwarder instead of calling the action directly.
        button.setOnClickListener(new ClickForwarder(action, 1));
        return button;
    }

    /**
     * Called from onResume. Any failure here, including a locked keyguard or an unreadable
     * settings store, pauses playback, clears the body and finishes. Otherwise it re-applies the
     * screenshot rule.
     */
    public final void verifyAccess() {
        if (ticket != null && !isFinishing()) {
            try {
                MediaOpener.resolveCachedFile(this, ticket);
                if (getSystemService(KeyguardManager.class).isKeyguardLocked()) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                Window window = getWindow();
                String stored = LocalDataStore.INSTANCE.read(this, "crm.bin");
                JSONObject settings = new JSONObject(stored == null ? "{}" : stored)
                        .optJSONObject("settings");
                if (settings != null && !settings.optBoolean("allowScreenshots", true)) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    return;
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
                pausePlayback();
                if (body != null) {
                    body.removeAllViews();
                }
                finish();
            }
        }
    }

    /**
     * Re-reads the screenshot setting: the window is secure unless screenshots are allowed (a
     * missing setting allows them). A store that cannot be read keeps the window secure.
     */
    public final void applyScreenshotPolicy() {
        Window window = getWindow();
        try {
            String stored = LocalDataStore.INSTANCE.read(this, "crm.bin");
            JSONObject settings = new JSONObject(stored == null ? "{}" : stored).optJSONObject("settings");
            if (settings == null || settings.optBoolean("allowScreenshots", true)) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                return;
            }
        } catch (Exception e) {
            // Falls through to the secure flag.
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Truncates toward zero, e.g. 12 dp at density 2.625 is 31.5, which gives 31 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * The texture is stretched to fill the view, so the matrix shrinks one axis back to the
     * video's shape around the view centre. For a 1080x1920 view and 1920x1080 video, scale =
     * min(0.5625, 1.78) = 0.5625, giving x 1.0 and y about 0.316, a band about 607 px tall.
     */
    public final void fitVideoToView(TextureView view) {
        MediaPlayer player = this.player;
        if (player != null) {
            int videoWidth = player.getVideoWidth();
            int videoHeight = player.getVideoHeight();
            // Zero sizes, before the video size or the view layout is known, leave the transform
            // unchanged.
            if (videoWidth > 0 && videoHeight > 0 && view.getWidth() > 0 && view.getHeight() > 0) {
                // Scale the stretched texture back to the video's aspect ratio, centred in the view
                float scale = Math.min((float) view.getWidth() / videoWidth,
                        (float) view.getHeight() / videoHeight);
                Matrix matrix = new Matrix();
                matrix.setScale(videoWidth * scale / view.getWidth(), videoHeight * scale / view.getHeight(),
                        view.getWidth() / 2f, view.getHeight() / 2f);
                view.setTransform(matrix);
            }
        }
    }

    public final void loadOriginal() {
        if (loading) {
            return;
        }
        loading = true;
        // The page and generation are captured on the main thread before the task is queued, so
        // later changes to these fields do not change what this request asked for.
        var version = ++generation;
        var requestedPage = page;
        status.setText("Loading original…");
        executor.execute(new LoadOriginalTask(this, requestedPage, version));
    }

    /**
     * Pausing is skipped until the player is prepared, and any error from pause is swallowed. The
     * button label and audio focus are reset either way.
     */
    public final void pausePlayback() {
        if (prepared) {
            try {
                if (player != null) {
                    player.pause();
                }
            } catch (Throwable ignored) {
            }
        }
        if (play != null) {
            play.setText("Play");
        }
        if (audioFocusRequest != null) {
            getSystemService(AudioManager.class).abandonAudioFocusRequest(audioFocusRequest);
        }
        // Dropping the request makes the next startPlayback build a new focus request.
        audioFocusRequest = null;
    }

    /**
     * The surface is null for audio. The listeners are attached before prepareAsync so none of
     * their callbacks can be missed. Any setup failure is written to the status line and the
     * half-built player is released.
     */
    public final void prepareMedia(Surface surface) {
        try {
            MediaOpener.resolveCachedFile(this, ticket);
            MediaPlayer player = new MediaPlayer();
            this.player = player;
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            player.setSurface(surface);
            File source = MediaOpener.resolveCachedFile(this, ticket);
            // The stream is closed right after setDataSource, once the player has been handed its
            // file descriptor.
            try (FileInputStream stream = new FileInputStream(source)) {
                player.setDataSource(stream.getFD());
            }
            player.setOnPreparedListener(new PreparedListener(this, player));
            player.setOnCompletionListener(new MediaCompletionListener(this));
            player.setOnErrorListener(new ErrorListener(this));
            player.prepareAsync();
        } catch (Exception e) {
            showError(e);
            releasePlayer();
        }
    }

    /**
     * Pausing first also gives up audio focus before the player is released. The controls are
     * disabled so nothing touches a released player.
     */
    public final void releasePlayer() {
        pausePlayback();
        prepared = false;
        if (player != null) {
            player.release();
        }
        player = null;
        if (play != null) {
            play.setEnabled(false);
        }
        if (seek != null) {
            seek.setEnabled(false);
        }
    }

    public final void showError(Throwable error) {
        if (status != null) {
            String message;
            // An OutOfMemoryError gets a fixed hint to use another app; other errors show their
            // own message or a generic fallback.
            if (error instanceof OutOfMemoryError) {
                message = "This file is too large for the in-app viewer. Open the original with another app.";
            } else {
                message = error.getMessage();
                if (message == null) {
                    message = "This file could not be opened.";
                }
            }
            status.setText(message);
        }
    }

    /**
     * Playback needs the viewer to be resumed and the audio mode to be normal, with no assistant
     * call and no wake listening. It also needs transient audio focus and a live player. Any
     * failure pauses and shows the reason in the status line.
     */
    public final void startPlayback() {
        boolean active = resumed;
        if (!active) {
            return;
        }
        autoPlay = false;
        try {
            if (!active) {
                throw new IllegalArgumentException("Keep this viewer open to play media.");
            }
            MediaOpener.resolveCachedFile(this, ticket);
            AudioManager audio = getSystemService(AudioManager.class);
            if (audio.getMode() == AudioManager.MODE_NORMAL
                    && !AssistantRuntime.isCallActive()
                    && !WakeListening.isActive(this)) {
                AudioFocusRequest request = audioFocusRequest;
                if (request == null) {
                    request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                    .build())
                            .setOnAudioFocusChangeListener(new FocusChangeListener(this), handler)
                            .build();
                    audioFocusRequest = request;
                }
                // The focus request is reused across attempts until pausePlayback abandons it.
                if (audio.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    throw new IllegalStateException("Another app is using audio. Try again later.");
                }
                MediaPlayer player = this.player;
                if (player == null) {
                    throw new IllegalStateException("The player is unavailable.");
                }
                // Restart from the beginning once the end has been reached
                if (player.getCurrentPosition() >= player.getDuration()) {
                    player.seekTo(0);
                }
                // Speed changes keep the pitch at 1, so 1.5× or 2× playback is not raised in
                // pitch.
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(1f));
                player.start();
                play.setText("Pause");
                return;
            }
            throw new IllegalArgumentException("End the voice call or disable wake listening before media playback.");
        } catch (Exception e) {
            pausePlayback();
            showError(e);
        }
    }

    @Override
    public final void onDestroy() {
        // Increased first, so any load still running carries an outdated number.
        generation++;
        resumed = false;
        handler.removeCallbacks(progressUpdater);
        releasePlayer();
        if (surface != null) {
            surface.release();
        }
        surface = null;
        if (body != null) {
            body.removeAllViews();
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
        executor.shutdown();
        if (MediaOpener.activeViewer.get() == this) {
            MediaOpener.activeViewer.clear();
        }
        if (ticket != null) {
            var link = ticket.sharedHandle;
            if (link != null) {
                // Media shown through a shared handle has that link revoked when the viewer is
                // destroyed.
                SharedFileManager.INSTANCE.revokeLink(this, link);
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        resumed = false;
        pausePlayback();
        handler.removeCallbacks(progressUpdater);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Access is checked before any auto-start, so a locked device or lost file closes the
        // viewer instead of playing.
        verifyAccess();
        if (prepared && autoPlay && !isFinishing()) {
            startPlayback();
        }
        handler.post(progressUpdater);
    }

    @Override
    public final void onStop() {
        // The viewer never survives being backgrounded: the player is released and the activity
        // finishes on every stop.
        releasePlayer();
        if (!isFinishing()) {
            finish();
        }
        super.onStop();
    }
}
