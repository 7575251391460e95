/*
 * Builds, updates and removes a single floating caller card that shows a client's CRM details
 * during or around a call, and reports why it could not be shown. show() gates on lock,
 * team-access and overlay checks, builds the views in code, registers the card as activeCard and
 * attaches it either as an overlay window or inside a supplied activity. Later calls
 * (setCallState, refreshPrivacy, closeCard, dismissForWorkspace) all act on that shared activeCard
 * and end in teardown, which detaches the view, cancels the card's delayed main-thread tasks and
 * stops call-state monitoring. Edits are saved through saveCard on a single background executor,
 * and renderTab redraws the scrollable panel for the selected tab.
 */
package unnamed;

import android.app.KeyguardManager;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyCallback;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnolia.belnolia_crm.CrmCallerCardActivity;
import com.belnolia.belnolia_crm.CrmCallerOverlayService;
import com.belnolia.belnolia_crm.MainActivity;
import com.belnolia.belnolia_crm.R;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so at most one card exists at a time; activeCard, lastReason and the
 * Handler callbacks are read and written from the main thread, while only the copied save payload
 * goes to the executor.
 */
public class CallerCardController {
  /**
   * Runs the auto-close, lease-check and save-related delayed tasks stored on the card's state, so
   * teardown can cancel them with removeCallbacks.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * One worker thread, so background saves run one after another in submission order.
   */
  public static final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * The card currently on screen, or null; show() sets it before building views, and teardown
   * clears it only when handed this same object.
   */
  public static OverlayState activeCard = null;
  // Why the caller card could not be shown or updated; empty when it was.
  public static String lastReason = "";
  /**
   * Notified once after a card is attached successfully in show(); never called on the failure
   * paths.
   */
  public static CrmCallbackTask listener = null;
  /** This controller as an object, under the name CallerCardHelper reads it by. */
  public static final CallerCardTasks tasks = new CallerCardTasks();

  /** Removes any open card without saving it (dismissCallerCard, app lock switched on). */
  public static void dismiss() {
    dismissForWorkspace(null);
  }

  /** Re-checks the open card against new CRM settings; the same as refreshPrivacy. */
  public static void saveSettings(String crmJson) {
    refreshPrivacy(crmJson);
  }

  /** The callerStatus diagnostics. */
  public static LinkedHashMap<String, Object> status(MainActivity activity) throws JSONException {
    return buildDiagnostics(activity);
  }

  /** The same as formatTime. */
  public static String formatTimestamp(String value) {
    return formatTime(value);
  }

  /**
   * Updates a phone-call card when the call moves to a new state, records when it connected or
   * ended, saves, and on "ended" restarts the auto-close timer so the user has two more minutes to
   * write a recap.
   */
  public static void setCallState(String state) {
    try {
      if (activeCard == null) {
        return;
      }
      // Kept in a local so the rest of the method works on one holder even if activeCard is
      // replaced later.
      OverlayState holder = activeCard;
      JSONObject config = holder.config;
      // Cards from other sources (preview, whatsapp) ignore phone state, and a repeated state
      // returns early so duplicate callbacks neither resave nor restamp times.
      if (!"phone".equals(config.optString("source")) || config.optString("callState").equals(state)) {
        return;
      }
      config.put("callState", (Object)state);
      // endedAt is written each time the state changes to "ended", so a call that ends, resumes
      // and ends again keeps the latest time.
      if (state.equals("ended")) {
        config.put("endedAt", (Object)Instant.now().toString());
      }
      // connectedAt is written only the first time the call is in progress; a later return to
      // "inProgress" keeps the original time.
      if (state.equals("inProgress") && !config.has("connectedAt")) {
        config.put("connectedAt", (Object)Instant.now().toString());
      }
      // footerView holds the small accent label at the top of the card (set in show()), not the
      // bottom footer text.
      TextView textView = holder.footerView;
      if (textView != null) {
        String string;
        switch (state) {
          case "notificationObserved":
            string = "WHATSAPP CALL NOTICE";
            break;
          case "inProgress":
            string = "phone".equals("whatsapp") ? "WHATSAPP CALL IN PROGRESS" : "PHONE CALL IN PROGRESS";
            break;
          case "ended":
            string = "CALL ENDED \u00b7 ADD YOUR RECAP";
            break;
          case "notificationClosed":
            string = "WHATSAPP CALL NOTICE CLOSED";
            break;
          default:
            string = "INCOMING CLIENT CALL";
            break;
        }
        textView.setText((CharSequence)string);
      }
      // Persists the updated config through saveCard before any auto-close is scheduled.
      CallerCardController.saveCard(holder, new DispatchFunction(11));
      if (state.equals("ended")) {
        CallerCardController.scheduleAutoClose(holder);
      }
    } catch (Throwable thrown) {
      // Checked JSONException from put() leaves as an unchecked throw through rethrowUnchecked.
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Shows the card and returns a result map with "shown", "reason" and, on success, the pixel
   * "width" and "height". Any previous card is closed first (and saved). If the workspace is
   * blocked, the device counts as locked for these settings, or there is no activity and overlay
   * permission is missing, it sets lastReason and, except for whatsapp-sourced cards, posts a
   * notification instead. If attaching fails, it tears the new card down and falls back to the
   * same notification.
   */
  public static Map<String, Object> show(Context context, JSONObject crm, JSONObject client, JSONObject config, CrmCallerCardActivity activity) {
    // Closing first keeps the single-card rule: the old card is saved, detached and its monitoring
    // stopped before the new one takes activeCard.
    CallerCardController.closeCard();
    // The application context outlives the card and is what the holder keeps for stopService and
    // lock checks; the view context is chosen separately below.
    Context resolvedContext = context.getApplicationContext();
    boolean locked = CallerCardHelper.isDeviceLocked((Context)resolvedContext, crm);
    CloudAccountManager accountManager = CloudAccountManager.instance;
    boolean blocked = CloudAccountManager.isAccountRemovalPending(accountManager, crm);
    // Operator precedence groups this as locked || blocked || (no activity && no overlay
    // permission); the overlay permission only matters when the card goes into an overlay window
    // rather than an activity.
    if (locked || blocked || activity == null && !Settings.canDrawOverlays((Context)resolvedContext)) {
      Context notificationContext;
      // The blocked message wins over the locked one, and the overlay message is used only when
      // neither applies.
      lastReason = blocked ? "Team access is locked or expired. Reconnect to verify access." : (locked ? "Enable Show caller details while locked if you want this private information visible before unlocking." : "Allow Circles AI to display over other apps to show the caller card.");
      // The notification receives locked || blocked, so the overlay-permission case passes false.
      if (!"whatsapp".equals(config.optString("source"))) {
        notificationContext = resolvedContext;
        CallerCardHelper.showNotification(notificationContext, client, locked || blocked, null);
      }
      return MapUtils.mapOf(new KeyValue("shown", (Object)false), new KeyValue("reason", (Object)lastReason));
    }
    // Views are inflated against the screen they will appear on: the supplied activity, or on API
    // 30+ the default display (id 0) wrapped by DisplayContextHelper; otherwise the caller's
    // context is used as is.
    Context currentScreenContext = context;
    if (activity != null) {
      currentScreenContext = activity;
    } else if (Build.VERSION.SDK_INT >= 30) {
      Display display = context.getSystemService(DisplayManager.class).getDisplay(0);
      if (display != null) {
        currentScreenContext = DisplayContextHelper.wrap(context.createDisplayContext(display));
      }
    }
    ContextThemeWrapper cardContext = new ContextThemeWrapper(currentScreenContext, R.style.NormalTheme);
    JSONObject settings = crm.optJSONObject("settings");
    // themeMode defaults to "system"; the null check covers settings that hold an explicit null.
    String selectedTheme = settings != null ? settings.optString("themeMode", "system") : "system";
    if (selectedTheme == null) {
      selectedTheme = "system";
    }
    // uiMode & 0x30 isolates the night-mode bits, and 32 is the night-yes value, so "system"
    // follows the device's dark setting.
    boolean dark = selectedTheme.equals("dark") || (selectedTheme.equals("system") && (cardContext.getResources().getConfiguration().uiMode & 0x30) == 32);
    int textColor = dark ? Color.rgb(229, 239, 242) : Color.rgb(20, 45, 59);
    int accent = dark ? Color.rgb(65, 202, 190) : Color.rgb(8, 127, 140);
    // -1 is opaque white for the light background.
    int background = dark ? Color.rgb(21, 36, 44) : -1;
    int surface = dark ? Color.rgb(39, 57, 65) : Color.rgb(238, 244, 245);
    // The holder is registered as activeCard before any view exists because the click listeners
    // below capture it; workspaceScope(crm) is stored so refreshPrivacy can detect a change of
    // team access.
    OverlayState holder = new OverlayState((Context)resolvedContext, config, accountManager.canEditWorkspace(crm), CallerCardController.workspaceScope(crm));
    activeCard = holder;
    lastReason = "";
    LinearLayout card = new LinearLayout((Context)cardContext);
    card.setOrientation(1);
    card.setPadding(CallerCardController.dp(cardContext, 14), CallerCardController.dp(cardContext, 14), CallerCardController.dp(cardContext, 14), CallerCardController.dp(cardContext, 8));
    card.setBackground((Drawable)CallerCardController.roundedBackground(cardContext, background));
    card.setElevation((float)CallerCardController.dp(cardContext, 12));
    LinearLayout header = new LinearLayout((Context)cardContext);
    // 16 is vertical centering; orientation 1 is vertical.
    header.setGravity(16);
    LinearLayout identity = new LinearLayout((Context)cardContext);
    identity.setOrientation(1);
    String source = config.optString("source");
    // The top label depends on source: "preview", "whatsapp", or anything else as an incoming
    // call.
    String eyebrow = Equality.areEqual(source, "preview") ? "CALLER CARD PREVIEW" : (Equality.areEqual(source, "whatsapp") ? "WHATSAPP CALL NOTICE" : "INCOMING CLIENT CALL");
    TextView eyebrowText = CallerCardController.createText(cardContext, textColor, eyebrow, 10.0f, true);
    eyebrowText.setTextColor(accent);
    // Stored so setCallState can rewrite this label as the call progresses.
    holder.footerView = eyebrowText;
    identity.addView((View)holder.footerView);
    TextView name = CallerCardController.createText(cardContext, textColor, client.optString("name", "Client"), 21.0f, true);
    name.setMaxLines(2);
    name.setEllipsize(TextUtils.TruncateAt.END);
    identity.addView((View)name);
    // Company and warmth are joined with a middle dot, skipping blank values, so a client with
    // only a company shows just that.
    String secondary = ArrayUtils.listOf(new String[] {client.optString("company"), client.optString("warmth")}).stream().filter(value -> !KotlinTextUtils.isBlank(value)).collect(Collectors.joining(" \u00b7 "));
    TextView details = CallerCardController.createText(cardContext, textColor, secondary, 12.0f, false);
    details.setMaxLines(1);
    details.setEllipsize(TextUtils.TruncateAt.END);
    identity.addView((View)details);
    // Width 0 with weight 1 lets the name column take all space left by the 44dp close button.
    header.addView((View)identity, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
    Button close = new Button((Context)cardContext);
    close.setText((CharSequence)"\u00d7");
    close.setContentDescription((CharSequence)"Close caller card");
    close.setTextSize(22.0f);
    close.setTextColor(textColor);
    close.setBackground((Drawable)CallerCardController.roundedBackground(cardContext, surface));
    close.setMinWidth(0);
    close.setMinimumWidth(0);
    close.setPadding(0, 0, 0, 0);
    // CardButtonClickListener is shared by close and save and told apart by the index 0 or 1.
    close.setOnClickListener(new CardButtonClickListener(holder, 0));
    header.addView((View)close, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(CallerCardController.dp(cardContext, 44), CallerCardController.dp(cardContext, 44)));
    card.addView((View)header);
    TextView teamNotice = CallerCardController.createText(cardContext, textColor, "Shared customer \u00b7 Open the client record for team history", 13.0f, true);
    // 8 is GONE; the notice starts hidden and is reachable later through holder.titleView, and
    // live-region mode 1 (polite) makes screen readers announce it when its content changes.
    teamNotice.setVisibility(8);
    teamNotice.setTextColor(accent);
    teamNotice.setAccessibilityLiveRegion(1);
    card.addView((View)teamNotice);
    holder.titleView = teamNotice;
    LinearLayout controls = new LinearLayout((Context)cardContext);
    controls.setGravity(16);
    CheckBox pin = new CheckBox((Context)cardContext);
    pin.setText((CharSequence)"Keep open");
    pin.setTextSize(12.0f);
    pin.setTextColor(textColor);
    pin.setButtonTintList(ColorStateList.valueOf((int)accent));
    pin.setContentDescription((CharSequence)"Pin caller card open");
    pin.setOnCheckedChangeListener(new PinCheckListener(holder));
    controls.addView((View)pin, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
    Button save = new Button((Context)cardContext);
    save.setText((CharSequence)"Save");
    save.setTextSize(12.0f);
    save.setTextColor(dark ? Color.rgb(10, 30, 35) : -1);
    save.setBackground((Drawable)CallerCardController.roundedBackground(cardContext, accent));
    save.setAllCaps(false);
    // Save and every edit field are enabled only when the holder's debugMode is set; otherwise the
    // footer states that access is read-only.
    save.setEnabled(holder.debugMode);
    save.setMinWidth(0);
    save.setMinimumWidth(0);
    save.setOnClickListener(new CardButtonClickListener(holder, 1));
    controls.addView((View)save, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(CallerCardController.dp(cardContext, 72), CallerCardController.dp(cardContext, 42)));
    card.addView((View)controls);
    final LinearLayout tabs = new LinearLayout((Context)cardContext);
    tabs.setOrientation(0);
    HorizontalScrollView tabScroll = new HorizontalScrollView((Context)cardContext);
    tabScroll.setHorizontalScrollBarEnabled(false);
    tabScroll.addView((View)tabs);
    card.addView((View)tabScroll);
    final ScrollView scroll = new ScrollView((Context)cardContext);
    LinearLayout panel = new LinearLayout((Context)cardContext);
    panel.setOrientation(1);
    panel.setPadding(0, CallerCardController.dp(cardContext, 12), 0, CallerCardController.dp(cardContext, 12));
    scroll.setFillViewport(true);
    scroll.addView((View)panel);
    card.addView((View)scroll, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, 0, 1.0f));
    TextView footer = CallerCardController.createText(cardContext, textColor, (String)(holder.debugMode ? "Notes stay on this phone. No audio is recorded." : "Read-only team access. Editing is disabled."), 10.0f, false);
    footer.setMaxLines(2);
    // messageView is the bottom line that saveCard overwrites with a saving message.
    holder.messageView = footer;
    card.addView((View)holder.messageView);
    Button openClient = new Button((Context)cardContext);
    openClient.setTag((Object)"caller-open-client");
    openClient.setText((CharSequence)"Open client record");
    openClient.setTextSize(13.0f);
    openClient.setAllCaps(false);
    openClient.setTextColor(dark ? accent : textColor);
    openClient.setBackground((Drawable)CallerCardController.roundedBackground(cardContext, surface));
    // ButtonClickListener receives the application context and the client JSON for the open-record
    // action.
    openClient.setOnClickListener(new ButtonClickListener(holder, (Context)resolvedContext, client));
    card.addView((View)openClient, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, CallerCardController.dp(cardContext, 44)));
    // Tab order matters: renderTab handles indexes 0 and 1 itself and looks up names for index 2
    // and above.
    List<String> tabNames = ArrayUtils.listOf(new String[] {"Brief", "Call note", "Notes", "Interests", "Follow-ups", "Media"});
    final ArrayList<TextView> tabButtons = new ArrayList<TextView>();
    int tabIndex = 0;
    for (String tabName : tabNames) {
      TextView chip = CallerCardController.createText(cardContext, textColor, tabName, 12.0f, true);
      chip.setPadding(CallerCardController.dp(cardContext, 11), CallerCardController.dp(cardContext, 10), CallerCardController.dp(cardContext, 11), CallerCardController.dp(cardContext, 10));
      // Each chip's listener gets its own index together with the same panel, scroll view, chip
      // list, colours and JSON that renderTab takes; the chip list is filled as the loop runs.
      chip.setOnClickListener(new ActionClickListener(tabIndex, textColor, accent, surface, holder, cardContext, panel, scroll, tabButtons, tabNames, client, crm, dark));
      tabButtons.add(chip);
      LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(-2, -2);
      chipParams.setMarginEnd(CallerCardController.dp(cardContext, 5));
      tabs.addView((View)chip, (ViewGroup.LayoutParams)chipParams);
      ++tabIndex;
    }
    // The WindowManager comes from the display-matched context so the overlay lands on that
    // display.
    WindowManager windowManager = currentScreenContext.getSystemService(WindowManager.class);
    int screenWidth;
    int screenHeight;
    if (Build.VERSION.SDK_INT >= 30) {
      // Usable area without system bars and display cutouts.
      WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
      Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
      screenWidth = metrics.getBounds().width() - insets.left - insets.right;
      screenHeight = metrics.getBounds().height() - insets.top - insets.bottom;
    } else {
      DisplayMetrics metrics = cardContext.getResources().getDisplayMetrics();
      screenWidth = metrics.widthPixels;
      screenHeight = metrics.heightPixels;
    }
    float density = cardContext.getResources().getDisplayMetrics().density;
    // Width is the smaller of 460dp and the usable width minus 24dp, never below 1px; at density
    // 2.75 on a 1080px-wide area that is min(1265, 1014) = 1014px.
    int width = Math.min((int)(460.0f * density), Math.max(1, (int)((float)screenWidth - 24.0f * density)));
    // Height is the smaller of 590dp and 78% of the usable height; at density 2.75 with 2200px
    // that is min(1622, 1716) = 1622px.
    int height = Math.min((int)(590.0f * density), Math.max(1, (int)(screenHeight * 0.78f)));
    JSONObject safeSettings = crm.optJSONObject("settings");
    // Capture protection is on only when settings exist and allowScreenshots is explicitly false.
    boolean captureProtected = safeSettings != null && !safeSettings.optBoolean("allowScreenshots", true);
    // 2038 is TYPE_APPLICATION_OVERLAY; 0x28 keeps the card non-focusable and non-modal, 8192 marks it secure.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, 2038, (captureProtected ? 8192 : 0) | 0x28, -3);
    // 17 centres the window; softInputMode 16 resizes the card when the keyboard opens for the
    // edit fields.
    params.gravity = 17;
    params.softInputMode = 16;
    holder.windowManager = windowManager;
    holder.layoutParams = params;
    holder.activity = activity;
    // Tab 0 is drawn before the card is attached so it appears already filled, and this also
    // starts the auto-close timer.
    CallerCardController.renderTab(textColor, accent, surface, 0, holder, cardContext, panel, scroll, tabButtons, tabNames, client, crm, dark);
    try {
      // Without an activity the card becomes an overlay window; with one, the activity's own
      // window is resized and its params are kept so refreshPrivacy can update them.
      if (activity == null) {
        windowManager.addView((View)card, (ViewGroup.LayoutParams)params);
      } else {
        activity.setContentView((View)card);
        activity.getWindow().setBackgroundDrawable((Drawable)new ColorDrawable(0));
        WindowManager.LayoutParams activityParams = activity.getWindow().getAttributes();
        activityParams.width = width;
        activityParams.height = height;
        activityParams.gravity = 17;
        // 0x20 lets touches outside the activity window pass through to what is behind it.
        activityParams.flags |= 0x20;
        activity.getWindow().setAttributes((android.view.WindowManager.LayoutParams) activityParams);
        // Replaces the overlay params, which are unused in this branch, so refreshPrivacy edits
        // the flags of the window actually shown.
        holder.layoutParams = activityParams;
      }
      holder.container = card;
      lastReason = "";
      // Only phone-sourced cards start call-state monitoring; teardown is what stops it.
      if (Equality.areEqual(config.optString("source"), "phone")) {
        CloudAccountManager.startCallStateMonitoring((Context)resolvedContext);
      }
      try {
        // A post runs after the card has been laid out; the holder, the card view and the
        // application context are handed to that task.
        card.post(new CardRunnable(2, holder, (View)card, resolvedContext));
        // Auto-close and lease checks start only after a successful attach; the lease check
        // cancels itself if crm has no numeric leaseUntil.
        CallerCardController.scheduleAutoClose(holder);
        CallerCardController.scheduleLeaseCheck(holder, crm);
        if (listener != null) {
          listener.notifyChanged();
        }
        return MapUtils.mapOf(new KeyValue("shown", (Object)true), new KeyValue("width", (Object)width), new KeyValue("height", (Object)height), new KeyValue("reason", (Object)lastReason));
      }
      catch (Exception ignored) {}
    }
    catch (Exception failed) {}
    // Reached when either try block throws, including after a successful addView, so the card that
    // may already be on screen is removed by teardown.
    lastReason = "Android could not display the caller card. Check Display over other apps and open the client manually.";
    // teardown also clears activeCard here because the holder was registered earlier in this call.
    CallerCardController.teardown(holder);
    if (!"whatsapp".equals(config.optString("source"))) {
      CallerCardHelper.showNotification((Context)resolvedContext, client, false, null);
    }
    return MapUtils.mapOf(new KeyValue("shown", (Object)false), new KeyValue("reason", (Object)lastReason));
  }

  /**
   * Re-validates the open card against a new CRM snapshot and closes it if it no longer may be
   * shown; otherwise it reapplies screenshot protection and reschedules the lease check. A
   * whatsapp-sourced card is always removed without saving, and unparsable JSON closes the card
   * (with a save).
   */
  public static void refreshPrivacy(String crmJson) {
    if (activeCard == null) {
      return;
    }
    // Every refresh removes a whatsapp-sourced card through teardown, so it is not saved.
    if (Equality.areEqual(activeCard.config.optString("source"), "whatsapp")) {
      activeCard.config.optString("whatsappBinding");
      OverlayState current = activeCard;
      if (current != null && "whatsapp".equals(current.config.optString("source"))) {
        current.visible = true;
        CallerCardController.teardown(current);
      }
      return;
    }
    JSONObject crm;
    try {
      // A null argument is read as an empty CRM, which then fails the client check and closes the
      // card.
      crm = new JSONObject(crmJson == null ? "{}" : crmJson);
    }
    catch (Exception exception) {
      CallerCardController.closeCard();
      return;
    }
    // The card's clientId must still exist in clients; a deleted client closes the card.
    JSONArray clients = crm.optJSONArray("clients");
    if (clients == null) {
      clients = new JSONArray();
    }
    boolean exists = false;
    for (int index = 0; index < clients.length(); ++index) {
      JSONObject client = clients.optJSONObject(index);
      if (!Equality.areEqual(client != null ? client.optString("id") : null, activeCard.config.optString("clientId"))) continue;
      exists = true;
      break;
    }
    CloudAccountManager accountManager = CloudAccountManager.instance;
    // Closes and saves when any of these holds: removal pending, a different workspaceId (default
    // "personal"), client gone, changed team scope string, device counted as locked, an
    // activity-hosted card when show-when-locked is off, or an editable card whose workspace no
    // longer allows editing.
    if (CloudAccountManager.isAccountRemovalPending(accountManager, crm) || !CloudAccountManager.workspaceId(crm).equals(activeCard.config.optString("workspaceId", "personal")) || !exists || !CallerCardController.workspaceScope(crm).equals(activeCard.tag) || CallerCardHelper.isDeviceLocked(activeCard.context, crm) || activeCard.activity != null && !CallerCardHelper.isShowWhenLocked(crm) || activeCard.debugMode && !accountManager.canEditWorkspace(crm)) {
      CallerCardController.closeCard();
      return;
    }
    // layoutParams is null only if show() never got to assign them.
    if (activeCard.layoutParams != null) {
      JSONObject settings = crm.optJSONObject("settings");
      boolean protectedCapture = settings != null && !settings.optBoolean("allowScreenshots", true);
      int flags = activeCard.layoutParams.flags;
      // 0x2000 is the secure-window flag; it is set or cleared so a settings change takes effect
      // on the open card without rebuilding it.
      activeCard.layoutParams.flags = protectedCapture ? flags | 0x2000 : flags & 0xFFFFDFFF;
      // An activity-hosted card updates its Window; an overlay card goes through updateViewLayout
      // on the WindowManager that added it.
      try {
        if (activeCard.activity != null) {
          Window window = activeCard.activity.getWindow();
          if (window != null) {
            window.setAttributes(activeCard.layoutParams);
          }
        } else if (activeCard.container != null && activeCard.windowManager != null) {
          activeCard.windowManager.updateViewLayout((View)activeCard.container, (ViewGroup.LayoutParams)activeCard.layoutParams);
        }
      }
      catch (Exception ignored) {
        // Set before closeCard so the reason stays visible to the diagnostics in buildDiagnostics.
        lastReason = "Android could not update caller card screen privacy. Please reopen the card.";
        CallerCardController.closeCard();
        return;
      }
    }
    // Rescheduled with the new snapshot so a renewed leaseUntil moves the check.
    CallerCardController.scheduleLeaseCheck(activeCard, crm);
  }

  /**
   * Collects permission, role, lock and workspace flags plus the last detection and error messages
   * into an ordered map. "ready" needs the caller-ID role, contacts permission, overlay
   * permission, not locked and not blocked; phone-state permission is reported but not required.
   * The whatsapp keys in the appended map are always false.
   */
  public static LinkedHashMap<String, Object> buildDiagnostics(MainActivity activity) throws JSONException {
    // The role check runs only on API 29 and later, where RoleManager exists.
    boolean callerIdAvailable = Build.VERSION.SDK_INT >= 29 && ForegroundCompat.holdsCallerIdRole(activity.getSystemService(RoleManager.class));
    boolean contactsGranted = activity.checkSelfPermission("android.permission.READ_CONTACTS") == 0;
    boolean overlayAllowed = Settings.canDrawOverlays(activity);
    LocalDataStore store = LocalDataStore.instance;
    boolean appLockEnabled = store.isAppLockEnabled(activity);
    boolean deviceLocked = activity.getSystemService(KeyguardManager.class).isKeyguardLocked();
    JSONObject crm = new JSONObject();
    try {
      // A missing snapshot (null) is treated as an empty CRM.
      String snapshot = store.readEncrypted(activity, "crm.bin");
      crm = new JSONObject(snapshot != null ? snapshot : "{}");
    }
    catch (Exception exception) {
      // On a read or parse failure the CRM is an object with an empty cloudWorkspace, so the
      // workspace checks below still run on a predictable shape.
      crm.put("settings", (Object)new JSONObject().put("cloudWorkspace", (Object)new JSONObject()));
    }
    CloudAccountManager accountManager = CloudAccountManager.instance;
    boolean workspaceBlocked = CloudAccountManager.isAccountRemovalPending(accountManager, crm);
    // lastError prefers the blocked-access message over lastReason, matching the precedence used
    // in show().
    return MapUtils.plus(MapUtils.mapOf(new KeyValue("supported", (Object)(Build.VERSION.SDK_INT >= 29)), new KeyValue("callerId", (Object)callerIdAvailable), new KeyValue("contacts", (Object)contactsGranted), new KeyValue("overlay", (Object)overlayAllowed), new KeyValue("phoneState", (Object)(activity.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0)), new KeyValue("appLock", (Object)appLockEnabled), new KeyValue("deviceLocked", (Object)deviceLocked), new KeyValue("workspaceBlocked", (Object)workspaceBlocked), new KeyValue("readOnly", (Object)!accountManager.canEditWorkspace(crm)), new KeyValue("ready", (Object)(callerIdAvailable && contactsGranted && overlayAllowed && !CallerCardHelper.isDeviceLocked(activity, crm) && !workspaceBlocked)), new KeyValue("showWhenLocked", (Object)CallerCardHelper.isShowWhenLocked(crm)), new KeyValue("callerCountry", (Object)CallerCardHelper.resolveCountryCode(activity, crm)), new KeyValue("visible", (Object)(activeCard != null && activeCard.container != null)), new KeyValue("pinned", (Object)(activeCard != null && activeCard.added)), new KeyValue("callAudioRecording", (Object)false), new KeyValue("lastDetection", (Object)CallerCardHelper.lastStatusMessage), new KeyValue("lastDetectionAt", (Object)CallerCardHelper.lastBlockedTime), new KeyValue("lastError", (Object)(workspaceBlocked ? "Team access is locked or expired. Reconnect to verify access before showing client details." : lastReason)), new KeyValue("limitations", (Object)"Android and protected calling screens may suppress popups. WhatsApp caller detection depends on the installed distribution, your explicit consent and Android notification access. Call audio is never captured.")), MapUtils.mapOf(new KeyValue("whatsappDetectionSupported", (Object)false), new KeyValue("whatsappDetection", (Object)false), new KeyValue("whatsappConsent", (Object)false), new KeyValue("notificationAccess", (Object)false)));
  }

  /**
   * Cancels any earlier lease task and, when settings.cloudWorkspace.leaseUntil is a Number (epoch
   * milliseconds compared with currentTimeMillis), posts a StoreTask for when it runs out. The
   * delay is clamped to between 1 ms and one hour: a lease already past fires almost at once, and
   * one three hours away fires after one hour.
   */
  public static void scheduleLeaseCheck(OverlayState state, JSONObject crm) {
    if (state.fadeAnimation != null) {
      mainHandler.removeCallbacks((Runnable)state.fadeAnimation);
    }
    JSONObject settings = crm.optJSONObject("settings");
    JSONObject cloud = settings != null ? settings.optJSONObject("cloudWorkspace") : null;
    Object value = cloud != null ? cloud.opt("leaseUntil") : null;
    // A string or missing leaseUntil leaves no task scheduled, and the earlier one has already
    // been removed.
    Number until = value instanceof Number ? (Number)value : null;
    if (until == null) {
      return;
    }
    long remaining = until.longValue() - System.currentTimeMillis();
    state.fadeAnimation = new StoreTask(state, 1);
    mainHandler.postDelayed((Runnable)state.fadeAnimation, Math.max(1L, Math.min(3_600_000L, remaining)));
  }

  /**
   * Marks the config "closed", saves it and removes the card. teardown runs right after saveCard
   * returns, without waiting for the callback, so a background save finishes after the view is
   * gone.
   */
  public static void closeCard() {
    try {
      OverlayState card = activeCard;
      if (card == null) {
        return;
      }
      // The flag goes into config so the saved copy records that the card was closed.
      card.config.put("closed", true);
      CallerCardController.saveCard(card, new DispatchFunction(11));
      CallerCardController.teardown(card);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Removes the card without saving. A null scope removes any card; otherwise only a card whose
   * workspaceId (default "personal") equals scope.
   */
  public static void dismissForWorkspace(String scope) {
    OverlayState target = activeCard;
    if (target == null) {
      return;
    }
    if (scope != null && !Equality.areEqual(target.config.optString("workspaceId", "personal"), scope)) {
      target = null;
    }
    if (target == null) {
      return;
    }
    target.visible = true;
    CallerCardController.teardown(target);
  }

  // Identifies the team access the card was opened under; "local" without a cloud workspace.
  public static String workspaceScope(JSONObject crm) {
    JSONObject workspace = crm.optJSONObject("settings") == null ? null : crm.optJSONObject("settings").optJSONObject("cloudWorkspace");
    if (workspace == null) {
      return "local";
    }
    // The scope is these five fields as a JSON array string, missing ones as "", for example
    // ["t1","u1","member","","3"]; a change to any of them, such as a new accessEpoch, makes
    // refreshPrivacy close the card.
    Iterable<String> fields = ArrayUtils.listOf(new String[] {"teamId", "userId", "role", "scope", "accessEpoch"});
    ArrayList fieldValues = new ArrayList(CollectionUtils.sizeHint(fields));
    for (String field : fields) {
      fieldValues.add(workspace.optString(field));
    }
    String scope = new JSONArray(fieldValues).toString();
    return scope;
  }

  /**
   * Saves the card config and reports through callback. Cards without debugMode and unshown
   * preview or whatsapp cards report TRUE without saving, a shown whatsapp card reports FALSE, and
   * every other card gets a new revision and timestamp and is handed to the executor.
   */
  public static void saveCard(final OverlayState state, final FrameHandler callback) {
    try {
      // Cancels the pending showAnimation task before any save path runs.
      if (state.showAnimation != null) {
        mainHandler.removeCallbacks((Runnable)state.showAnimation);
      }
      if (!state.debugMode) {
        callback.invoke(Boolean.TRUE);
        return;
      }
      // preview and whatsapp cards that have not been shown report success without persisting.
      if (ArraySets.setOf(new String[] {"preview", "whatsapp"}).contains(state.config.optString("source")) && !state.shown) {
        callback.invoke(Boolean.TRUE);
        return;
      }
      if (Equality.areEqual(state.config.optString("source"), "whatsapp")) {
        state.config.optString("whatsappBinding");
        callback.invoke(Boolean.FALSE);
        return;
      }
      // revision counts saves, starting at 1 when the key is absent because optInt defaults to 0.
      state.config.put("revision", state.config.optInt("revision") + 1).put("updatedAt", (Object)Instant.now().toString());
      // Copied by serialising and re-parsing, so the background task works on a snapshot that
      // later main-thread edits to state.config don't change.
      final JSONObject persistedCard = new JSONObject(state.config.toString());
      // The whatsapp keys are removed only from the copy, so the live config keeps them.
      persistedCard.remove("whatsappBinding");
      persistedCard.remove("whatsappNoticeKey");
      if (state.messageView != null) {
        state.messageView.setText((CharSequence)"Saving on this phone\u2026");
      }
      // The callback travels with the copy to the executor task.
      executor.execute(new CardRunnable(3, state, persistedCard, callback));
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  /**
   * Detaches the card and cancels its three delayed tasks. Only when state is still activeCard
   * does it also clear activeCard, stop call-state listening and stop the overlay service, so
   * tearing down an older holder does not disturb a newer card.
   */
  public static void teardown(OverlayState state) {
    if (state.hideAnimation != null) {
      mainHandler.removeCallbacks((Runnable)state.hideAnimation);
    }
    Context context = state.context;
    if (state.showAnimation != null) {
      mainHandler.removeCallbacks((Runnable)state.showAnimation);
    }
    if (state.fadeAnimation != null) {
      mainHandler.removeCallbacks((Runnable)state.fadeAnimation);
    }
    // An activity-hosted card is removed by finishing the activity; an overlay card is removed
    // from its WindowManager, and a failure there is ignored because the view may already be gone.
    if (state.activity != null) {
      state.activity.finish();
      state.activity = null;
    } else if (state.container != null) {
      try {
        if (state.windowManager != null) {
          state.windowManager.removeView((View)state.container);
        }
      }
      catch (Exception ignored) {
      }
    }
    // container is cleared in both cases, which the diagnostics read as "not visible".
    state.container = null;
    if (activeCard != state) {
      return;
    }
    activeCard = null;
    try {
      // TelephonyCallback exists only on API 31+; the older PhoneStateListener is unregistered by
      // listening with event mask 0.
      if (Build.VERSION.SDK_INT >= 31 && CloudAccountManager.telephonyCallback != null && CloudAccountManager.telephonyManager != null) {
        CloudAccountManager.telephonyManager.unregisterTelephonyCallback((TelephonyCallback)CloudAccountManager.telephonyCallback);
      }
      if (CloudAccountManager.phoneStateListener != null && CloudAccountManager.telephonyManager != null) {
        CloudAccountManager.telephonyManager.listen(CloudAccountManager.phoneStateListener, 0);
      }
    }
    catch (Exception ignored) {
    }
    // The shared monitoring fields are reset even if unregistering threw, so the next phone card
    // starts monitoring afresh.
    CloudAccountManager.telephonyCallback = null;
    CloudAccountManager.phoneStateListener = null;
    CloudAccountManager.telephonyManager = null;
    CloudAccountManager.callActive = false;
    // Uses the stored application context, which stays valid after the activity is finished.
    context.stopService(new Intent(context, CrmCallerOverlayService.class));
  }

  /**
   * Restarts a 120-second timer that runs a StoreTask for the card, unless state.added is set; any
   * earlier timer is removed first, so each call pushes the deadline back, and with added set no
   * timer remains.
   */
  public static void scheduleAutoClose(OverlayState state) {
    if (state.hideAnimation != null) {
      mainHandler.removeCallbacks((Runnable)state.hideAnimation);
    }
    if (!state.added) {
      state.hideAnimation = new StoreTask(state, 0);
      mainHandler.postDelayed((Runnable)state.hideAnimation, 120_000L);
    }
  }

  /**
   * Formats an offset timestamp in the device's zone as day, short month and 24-hour time. A value
   * without an offset fails to parse and falls back to its first 16 characters with 'T' replaced
   * by a space.
   */
  public static String formatTime(String value) {
    try {
      return OffsetDateTime.parse(value).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd MMM, HH:mm"));
    }
    catch (Exception ignored) {
      return KotlinTextUtils.take(16, value).replace('T', ' ');
    }
  }

  /**
   * Returns the objects in items whose clientId equals clientId, keeping their order; null items
   * gives an empty list. getJSONObject throws JSONException if an element is not an object, and an
   * item without clientId compares as "".
   */
  public static List<JSONObject> filterByClient(JSONArray items, String clientId) throws JSONException {
    if (items == null) {
      return Collections.emptyList();
    }
    ArrayList<JSONObject> allItems = new ArrayList<JSONObject>();
    for (int i = 0; i < items.length(); ++i) {
      allItems.add(items.getJSONObject(i));
    }
    ArrayList<JSONObject> match = new ArrayList<JSONObject>();
    for (JSONObject item : allItems) {
      if (!Equality.areEqual(item.optString("clientId"), clientId)) continue;
      match.add(item);
    }
    return match;
  }

  /**
   * Converts dp to pixels with truncation: 14dp at density 2.625 is 36.75, which becomes 36.
   */
  public static final int dp(ContextThemeWrapper context, int value) {
    return (int)((float)value * context.getResources().getDisplayMetrics().density);
  }

  /**
   * Every card surface, button and field uses this fill with a 14dp corner radius.
   */
  public static final GradientDrawable roundedBackground(ContextThemeWrapper context, int color) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    drawable.setCornerRadius((float)CallerCardController.dp(context, 14));
    return drawable;
  }

  public static final TextView createText(ContextThemeWrapper context, int color, String content, float size, boolean bold) {
    TextView textView = new TextView((Context)context);
    textView.setText((CharSequence)content);
    textView.setTextSize(size);
    textView.setTextColor(color);
    if (bold) {
      // Style 1 is bold, applied on top of the view's current typeface.
      textView.setTypeface(textView.getTypeface(), 1);
    }
    return textView;
  }

  /**
   * Builds a multi-line field prefilled from state.config[field], tagged "caller-field-" plus
   * field. It is enabled only when state.debugMode is set, and its touch and text listeners
   * receive the state and field.
   */
  public static final EditText createEditField(ContextThemeWrapper context, int background, OverlayState state, int textColor, boolean dark, String field, String hint, int maxLength) {
    EditText editText = new EditText((Context)context);
    editText.setTag((Object)("caller-field-" + field));
    editText.setBackground((Drawable)CallerCardController.roundedBackground(context, background));
    editText.setPadding(CallerCardController.dp(context, 10), CallerCardController.dp(context, 10), CallerCardController.dp(context, 10), CallerCardController.dp(context, 10));
    editText.setEnabled(state.debugMode);
    editText.setText((CharSequence)state.config.optString(field));
    editText.setHint((CharSequence)hint);
    editText.setTextSize(14.0f);
    editText.setTextColor(textColor);
    editText.setHintTextColor(dark ? -3355444 : Color.rgb(75, 90, 100));
    editText.setMinLines(4);
    editText.setMaxLines(10);
    editText.setGravity(48);
    // 147457 is plain text with sentence capitalisation and multi-line input.
    editText.setInputType(147457);
    // Caps input at maxLength characters: 6000 for the brief and 12000 for the call note.
    editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    editText.setOnTouchListener(new FocusRestoreTouchListener(state, editText));
    editText.addTextChangedListener(new JsonTextWatcher(state, field, editText));
    return editText;
  }

  /**
   * If bit 8 of extraFlags is set the size is forced to 14sp: renderTab passes 16 (bit clear,
   * given size kept) for hints and 24 (bit set) for tab bodies, where the 0.0 size is ignored.
   */
  public static TextView createSizedText(ContextThemeWrapper context, int color, String content, float size, int extraFlags) {
    float resolvedSize = (extraFlags & 8) != 0 ? 14.0f : size;
    return CallerCardController.createText(context, color, content, resolvedSize, false);
  }

  /**
   * Highlights the chip at selectedIndex and refills the panel. 0 is the brief with an editable
   * field, 1 is the call note, and later indexes are looked up by name in tabNames, with any name
   * other than Interests, Follow-ups and Notes drawn as the media list. Each call restarts the
   * auto-close timer, so switching tabs keeps the card open.
   */
  public static final void renderTab(int textColor, int accent, int surface, int selectedIndex, OverlayState state, ContextThemeWrapper context, LinearLayout panel, ScrollView scrollView, ArrayList<TextView> chips, List<String> tabNames, JSONObject client, JSONObject crm, boolean dark) {
    try {
      CallerCardController.scheduleAutoClose(state);
      int index = 0;
      // The selected chip gets the accent fill with black text in dark mode or white in light
      // mode; the others use the surface colour.
      for (TextView chip : chips) {
        chip.setTextColor(index == selectedIndex ? (dark ? -16777216 : -1) : textColor);
        chip.setBackground((Drawable)CallerCardController.roundedBackground(context, index == selectedIndex ? accent : surface));
        ++index;
      }
      // The old panel is cleared first so only one tab's views are ever present.
      panel.removeAllViews();
      switch (selectedIndex) {
        case 0: {
          String title = client.optString("title");
          panel.addView((View)CallerCardController.createText(context, textColor, title, 14.0f, true));
          panel.addView((View)CallerCardController.createSizedText((ContextThemeWrapper)context, textColor, "Important brief \u00b7 tap to edit", 11.0f, 16));
          panel.addView((View)CallerCardController.createEditField(context, surface, state, textColor, dark, "briefText", "What should you remember first?", 6000));
          String contact = ArrayUtils.listOf(new String[] {client.optString("phone"), client.optString("email"), client.optBoolean("doNotContact") ? "Do not contact. Respond only to the client's request." : ""}).stream().filter(value -> !KotlinTextUtils.isBlank(value)).collect(Collectors.joining("\n"));
          panel.addView((View)CallerCardController.createSizedText((ContextThemeWrapper)context, textColor, contact, 12.0f, 16));
          break;
        }
        case 1: {
          panel.addView((View)CallerCardController.createText(context, textColor, "Call notes / decisions / next steps", 14.0f, true));
          panel.addView((View)CallerCardController.createEditField(context, surface, state, textColor, dark, "noteText", "Write a recap. Add a voice recap or AI summary in the client record after the call.", 12000));
          panel.addView((View)CallerCardController.createSizedText((ContextThemeWrapper)context, textColor, "This app cannot record both sides of phone or WhatsApp calls.", 11.0f, 16));
          break;
        }
        default: {
          String content;
          Object row;
          String tabName = tabNames.get(selectedIndex);
          // getString throws JSONException when the client has no id, and that leaves through
          // rethrowUnchecked.
          String clientId = client.getString("id");
          switch (tabName) {
            case "Interests": {
              row = client.optString("interests");
              // Each blank field shows "Not recorded", so the three sections always appear.
              String interests = "Interests\n" + String.valueOf(KotlinTextUtils.isBlank((String)row) ? "Not recorded" : row);
              row = client.optString("requirements");
              String requirements = "Requirements\n" + String.valueOf(KotlinTextUtils.isBlank((String)row) ? "Not recorded" : row);
              row = client.optString("budget");
              content = ArrayUtils.listOf(new String[] {interests, requirements, "Budget\n" + String.valueOf(KotlinTextUtils.isBlank((String)row) ? "Not recorded" : row)}).stream().collect(Collectors.joining("\n\n"));
              break;
            }
            case "Follow-ups": {
              JSONArray followUps = crm.optJSONArray("followUps");
              // Follow-ups keep at most 25 entries after sorting, notes and media at most 20.
              content = IterableUtils.joinToString(IterableUtils.take(25, IterableUtils.sortedWith(CallerCardController.filterByClient(followUps, clientId), new Comparators(7))), "\n\n", null, null, new DispatchFunction(13), 30);
              if (KotlinTextUtils.isBlank(content)) {
                content = "No follow-ups recorded.";
              }
              break;
            }
            case "Notes": {
              JSONArray notes = crm.optJSONArray("notes");
              content = IterableUtils.joinToString(IterableUtils.take(20, IterableUtils.sortedWith(CallerCardController.filterByClient(notes, clientId), new Comparators(6))), "\n\n\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n\n", null, null, new DispatchFunction(12), 30);
              if (KotlinTextUtils.isBlank(content)) {
                content = "No notes or meeting minutes yet.";
              }
              break;
            }
            default: {
              JSONArray activities = crm.optJSONArray("activities");
              ArrayList<JSONObject> sharedMedia = new ArrayList<JSONObject>();
              for (JSONObject item : CallerCardController.filterByClient(activities, clientId)) {
                JSONArray mediaIds = item.optJSONArray("mediaIds");
                // Only activities with at least one mediaId and one of the three sharing types
                // count as shared media.
                if ((mediaIds != null ? mediaIds.length() : 0) > 0 && ArrayUtils.listOf(new String[] {"Opened for sharing", "Confirmed sent", "Provider accepted"}).contains(item.optString("type"))) {
                  sharedMedia.add(item);
                }
              }
              content = IterableUtils.joinToString(IterableUtils.take(20, IterableUtils.sortedWith(sharedMedia, new Comparators(8))), "\n\n", null, null, new CrmBoundFunction(crm, 8), 30);
              if (KotlinTextUtils.isBlank(content)) {
                content = "No shared media recorded. Sharing and provider acceptance do not confirm recipient delivery.";
              }
            }
          }
          // Text is cut to 20000 characters and made selectable so long histories can be copied.
          TextView body = CallerCardController.createSizedText((ContextThemeWrapper)context, textColor, KotlinTextUtils.take(20000, content), 0.0f, 24);
          body.setLineSpacing((float)CallerCardController.dp(context, 3), 1.0f);
          body.setTextIsSelectable(true);
          panel.addView((View)body);
        }
      }
      // Each tab starts at the top, whatever the scroll position of the previous one.
      scrollView.scrollTo(0, 0);
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  // Rethrows checked exceptions such as JSONException without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast to T is erased at run time, so the original throwable propagates unchanged, while
    // callers infer T as RuntimeException and need no throws clause.
    throw (T) thrown;
  }
}
