package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.AtomicFile;
import android.util.Base64;

import com.belnolia.belnolia_crm.MainActivity;
import com.google.firebase.components.ComponentRegistrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Each instance holds only its kind, which selects the constructor's extra setup and the executor
 * scope in e. The synchronized instance methods lock on the instance they are called on. Calls
 * through the KIND_6 aliases therefore exclude each other, while KIND_3, KIND_9 and KIND_10 each
 * lock on their own monitor.
 */
public final class CloudAccountManager implements ByteRangeCopier, BinaryMessageHandler, RegistrarProcessor, ByteCodecAdapter, ChannelCallHandler, ContainerInstanceFactory, EmptyMarker {

    /**
     * Set to KIND_6 by the static block below, which makes it the same object as INSTANCE and
     * lock.
     */
    public static volatile CloudAccountManager instance;
    /**
     * startPhoneStateListening fills telephonyManager and one of the two listener fields, chosen
     * by SDK level. stopPhoneStateListening unregisters whichever listener is set and nulls all
     * three fields.
     */
    public static TelephonyManager telephonyManager;
    public static TelephonyCallback telephonyCallback;
    public static LegacyPhoneStateListener phoneStateListener;
    /**
     * Becomes true on a ringing or off-hook report in onCallStateChanged. An idle report acts only
     * while it is true, and both start and stop reset it to false.
     */
    public static boolean callActive;
    /**
     * The pending Google account setup (connectGmailAccount): the chooser's result, then the token
     * request's result, and the connection scope it started in. MainActivity.onActivityResult and
     * GmailTokenCallback read them; cancelPendingSetup clears them together and raises
     * setupGeneration, so a token answer that arrives after a cancel is dropped.
     */
    public static MethodCallResult pendingSetupPrimary;
    public static MethodChannelResult pendingSetupSecondary;
    public static String pendingSetupKey;
    public static long setupGeneration;
    /**
     * Shared instances made with the one-argument constructor, so each carries a kind and nothing
     * else; callers choose behaviour by which constant they hold.
     */
    public static final CloudAccountManager KIND_1 = new CloudAccountManager(1);
    public static final CloudAccountManager KIND_2 = new CloudAccountManager(2);
    public static final CloudAccountManager KIND_3 = new CloudAccountManager(3);
    public static final CloudAccountManager KIND_5 = new CloudAccountManager(5);
    public static final CloudAccountManager KIND_6 = new CloudAccountManager(6);
    public static final CloudAccountManager KIND_7 = new CloudAccountManager(7);
    public static final CloudAccountManager KIND_9 = new CloudAccountManager(9);
    public static final CloudAccountManager KIND_10 = new CloudAccountManager(10);
    public static final CloudAccountManager KIND_11 = new CloudAccountManager(11);
    public static final CloudAccountManager KIND_12 = new CloudAccountManager(12);
    public static final CloudAccountManager KIND_13 = new CloudAccountManager(13);
    public static final CloudAccountManager KIND_14 = new CloudAccountManager(14);
    public static final CloudAccountManager KIND_16 = new CloudAccountManager(16);
    public static final CloudAccountManager KIND_17 = new CloudAccountManager(17);
    public static final CloudAccountManager KIND_19 = new CloudAccountManager(19);
    /**
     * The names callers give the kinds above. The cloud-identity monitor (INSTANCE, lock and
     * kind6) is one object, so writeState, session changes and the offline grant store exclude
     * each other; the manager argument of isAccountRemovalPending is not read.
     */
    public static final CloudAccountManager kind3 = KIND_3, kind5 = KIND_5, kind6 = KIND_6, kind7 = KIND_7,
            kind9 = KIND_9, kind10 = KIND_10, kind13 = KIND_13;
    /**
     * outlook is KIND_10 and purchaseIntents is KIND_3, so their synchronized calls use monitors
     * separate from the KIND_6 group.
     */
    public static final CloudAccountManager INSTANCE = KIND_6, MANAGER = KIND_6, lock = KIND_6,
            BUSINESS_LOCK = KIND_6, pendingRemoval = KIND_6, pendingRemovalKey = KIND_6,
            ACCOUNT_REMOVAL_KEY = KIND_6, outlook = KIND_10, purchaseIntents = KIND_3;
    /** The coroutine Job key, which callers read through this class. */
    public static final JobKeys kind14 = JobKeys.JOB, jobKey = JobKeys.JOB;

    static {
        // Static initializers run in textual order, so KIND_6 already exists when it is stored
        // here.
        instance = KIND_6;
    }
    /**
     * Fixed at construction. In the shown code it is read only by the constructor switch and by e,
     * which are the only places where kinds change behaviour.
     */
    public final int kind;

    /**
     * Only kind 25 sets up more than kind, passing a FollowUpReminders handler to HandlerChannel with the
     * channel name below.
     */
    public CloudAccountManager(vk messenger, int kind) {
        this.kind = kind;
        switch (kind) {
            case 25: {
                FollowUpReminders handler = new FollowUpReminders(this);
                new HandlerChannel(messenger, "flutter/deferredcomponent", MethodCodecHolder.e, 10).o(handler);
                ArgumentRecord.E().getClass();
                new HashMap<>();
                return;
            }
            default:
                return;
        }
    }

    public CloudAccountManager(int kind) {
        this.kind = kind;
    }

    /**
     * Runs parseXmlDocument with the caller's start-tag callback and fresh DefaultElementHandler
     * objects of kinds 25 and 26 as the end-tag and text callbacks. The relationship and workbook
     * passes of extractOfficeText use it.
     */
    public static void parseXmlWithDefaults(String xml, Setup_calleridKt.DebouncedSave debouncedSave, Function2 startHandler) {
        parseXmlDocument(xml, debouncedSave, startHandler, new DefaultElementHandler(25), new DefaultElementHandler(26));
    }

    public static void saveMarketingConsent(Context context, boolean isEnabled) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Both the write and the delete go through a StorageContext of kind 1, the same kind that
        // loadMarketingConsent reads with, so the two address one file.
        Context applicationContext = context.getApplicationContext();
        StorageContext storageContext = new StorageContext(context, applicationContext, 1);
        if (!isEnabled) {
            // Withdrawal first deletes the AtomicFile, then checks that neither the base file nor
            // its .bak copy remains. If either survives, CheckFailures.error is called and the
            // method returns before any record is written.
            AtomicFile stateFile = new AtomicFile(new File(storageContext.getFilesDir(), "marketing-consent.bin"));
            stateFile.delete();
            if (stateFile.getBaseFile().exists() || new File(stateFile.getBaseFile().getPath() + ".bak").exists()) {
                CheckFailures.error("Feature measurement consent could not be withdrawn. Try again.");
                return;
            }
        }
        // The record holds enabled, the consent version and updatedAt in epoch milliseconds.
        // loadMarketingConsent treats it as enabled only when all three match, so a record with an
        // older version reads back as off.
        String str = new JSONObject()
                .put("enabled", isEnabled)
                .put("version", "2026-10-31.1")
                .put("updatedAt", System.currentTimeMillis())
                .toString();
        str.getClass();
        // When enabling, a write failure propagates. When withdrawing, an enabled false record is
        // written but any failure is swallowed: the file is already gone, and with no file
        // loadMarketingConsent reports enabled false, so either outcome reads back as withdrawn.
        if (isEnabled) {
            LocalDataStore.instance.writeEncrypted(storageContext, str, "marketing-consent.bin");
            return;
        }
        try {
            LocalDataStore.instance.writeEncrypted(storageContext, str, "marketing-consent.bin");
        } catch (Throwable ignored) {}
    }

    /**
     * Builds an ordered list of parts for xlsx, pptx or docx, then reads them one by one into a
     * shared text budget of 12288 bytes counted in Utf8Charset.a. Any other documentType, including a
     * different case such as XLSX, is refused with unsupported_office_type.
     */
    public static OfficeTextResult extractOfficeText(File sourceFile, String documentType, Setup_calleridKt.DebouncedSave debouncedSave) {
        try {
            // The reader is handed to MapUtils.closeFinally on every exit, together with any
            // Throwable caught below, so it is closed after success and after failure.
            OfficeDocumentReader reader = new OfficeDocumentReader(sourceFile, debouncedSave);
            Throwable failure = null;
            try {
                ArrayList entries = new ArrayList<>();
                // mimeType labels every OfficeTextPart of the call: document for docx, sheet for
                // xlsx and slide for pptx.
                String mimeType = "document";
                List sharedStrings = SharedEmptyList.e;
                // The switch on hashCode only narrows the choice. Each case repeats the equals
                // test, so another string that shares a hash still ends in
                // unsupported_office_type.
                int hashCode = documentType.hashCode();
                LinkedHashSet partNames = reader.entries;

                switch (hashCode) {
                    case 3682393: {
                        if (!documentType.equals("xlsx")) {
                            throw new IllegalStateException("unsupported_office_type");
                        }
                        mimeType = "sheet";

                        // The relationship part is parsed first into workbookTargets. Only then is
                        // workbook.xml parsed with an OfficeXmlHandler given that map, so entries
                        // are built from targets that are already complete.
                        String workbookRels = reader.readEntryText("xl/_rels/workbook.xml.rels");
                        LinkedHashMap workbookTargets = new LinkedHashMap<>();
                        parseXmlWithDefaults(workbookRels, debouncedSave, new TwoArgDispatchFunction(0, workbookTargets));

                        // A workbook without xl/sharedStrings.xml keeps SharedEmptyList.e as sharedStrings.
                        if (partNames.contains("xl/sharedStrings.xml")) {
                            // sharedStrings is ready before the part loop, where
                            // extractSpreadsheetText receives the same list for every sheet.
                            sharedStrings = parseSharedStrings(reader.readEntryText("xl/sharedStrings.xml"), debouncedSave);
                        }

                        parseXmlWithDefaults(reader.readEntryText("xl/workbook.xml"), debouncedSave,
                                new OfficeXmlHandler(workbookTargets, entries, 1));
                        break;
                    }
                    case 3447940: {
                        if (!documentType.equals("pptx")) {
                            throw new IllegalStateException("unsupported_office_type");
                        }
                        mimeType = "slide";

                        // Same two-step order as xlsx: relationships go into relationshipTargets
                        // first, then presentation.xml goes through an OfficeXmlHandler of kind 0
                        // that is given those targets and the entries list. pptx has no shared
                        // string table.
                        String presentationRels = reader.readEntryText("ppt/_rels/presentation.xml.rels");
                        LinkedHashMap relationshipTargets = new LinkedHashMap<>();
                        parseXmlWithDefaults(presentationRels, debouncedSave, new TwoArgDispatchFunction(0, relationshipTargets));

                        parseXmlWithDefaults(reader.readEntryText("ppt/presentation.xml"), debouncedSave,
                                new OfficeXmlHandler(relationshipTargets, entries, 0));
                        break;
                    }
                    case 3088960: {
                        if (!documentType.equals("docx")) {
                            throw new IllegalStateException("unsupported_office_type");
                        }
                        // The body is always the first docx entry; header, footer, footnote and
                        // endnote parts follow in the order CollectionFunctions.e0 gives. The pattern needs digits
                        // after header and footer, so word/header1.xml is taken and
                        // word/header.xml is not.
                        entries.add(new ObjectPair("word/document.xml", "Document body"));

                        // Candidate parts are collected from reader.entries in its iteration order
                        // and then passed through CollectionFunctions.e0 before being added after
                        // the body.
                        ArrayList headerFooterParts = new ArrayList<>();

                        Iterator partIterator = partNames.iterator();
                        while (partIterator.hasNext()) {
                            Object next = partIterator.next();
                            String partName = (String) next;
                            // matches() must cover the whole name, so word/footnotes.xml is taken
                            // while word/footnotes2.xml and word/header1.xml.rels are not.
                            Pattern pattern = Pattern.compile("word/(?:header[0-9]+|footer[0-9]+|footnotes|endnotes)\\.xml");
                            pattern.getClass();
                            partName.getClass();
                            if (pattern.matcher(partName).matches()) {
                                headerFooterParts.add(next);
                            }
                        }

                        for (String currentPart : (List<String>) CollectionFunctions.e0(headerFooterParts)) {
                            String displayName = TextFunctions.N(TextFunctions.M(currentPart, '/', currentPart), '.');
                            entries.add(new ObjectPair(currentPart, displayName));
                        }
                        break;
                    }
                    default:
                        throw new IllegalStateException("unsupported_office_type");
                }

                // A docx always has its body entry, so only xlsx or pptx, whose entries come from
                // the handlers, can reach the empty case. More than 1000 entries fails for any
                // type before any part text is read.
                if (entries.isEmpty() || entries.size() > 1000) {
                    throw new IllegalArgumentException("document_part_count_limit");
                }
                ArrayList extractedParts = new ArrayList<>();
                // warnings always starts with office_graphics_not_rendered. As a LinkedHashSet it
                // keeps first-insertion order and holds text_limit, unreadable_part or
                // unread_parts once, however often each is added.
                String[] initialWarnings = {"office_graphics_not_rendered"};
                LinkedHashSet warnings = new LinkedHashSet<>(MapHelpers.k(1));
                warnings.add(initialWarnings[0]);
                StringBuilder builder = new StringBuilder();
                Iterator entryIterator = entries.iterator();
                // partIndex grows for every entry taken from the iterator, but readCount grows
                // only for parts that are appended. If the second of three parts is unreadable,
                // the stored indices run 1 and 3 and readCount ends at 2.
                int partIndex = 0;
                int readCount = 0;
                while (entryIterator.hasNext()) {
                    partIndex++;
                    ObjectPair part = (ObjectPair) entryIterator.next();
                    // Cancellation is checked before each part, so a long document stops between
                    // parts rather than only at the end.
                    debouncedSave.throwIfCancelled();
                    String currentText = builder.toString();
                    Charset charset = Utf8Charset.a;
                    // The budget is recomputed from the whole builder on each pass and counted in
                    // encoded bytes, not characters. Example: with 12250 bytes already written, 38
                    // remain, which is below 64, so text_limit is added and the loop ends.
                    byte[] currentBytes = currentText.getBytes(charset);
                    currentBytes.getClass();
                    // Stop once less than 64 bytes remain of the 12 KB text budget
                    int remaining = 12288 - currentBytes.length;
                    if (remaining < 64) {
                        warnings.add("text_limit");
                        break;
                    }
                    String partText;
                    try {
                        String partXml = reader.readEntryText((String) part.e);
                        // Only xlsx uses the cell extractor with the shared strings. docx parts
                        // and pptx slides both go through extractPresentationText.
                        if (documentType.equals("xlsx")) {
                            partText = extractSpreadsheetText(partXml, sharedStrings, debouncedSave);
                        } else {
                            partText = extractPresentationText(partXml, debouncedSave);
                        }
                    } catch (SecurityException e) {
                        throw e;
                    } catch (Exception e) {
                        warnings.add("unreadable_part");
                        continue;
                    }
                    String heading = part.f + "\n";
                    byte[] headingBytes = heading.getBytes(charset);
                    headingBytes.getClass();
                    // The part's allowance is what remains minus its heading and the two separator
                    // newline bytes, floored at 0. Example: with 1000 bytes remaining, the heading
                    // Document body plus its newline takes 14 bytes, which leaves 984 for the part
                    // text.
                    String truncated = FollowUpReminders.truncateText(Math.max(0, remaining - headingBytes.length - 2), Integer.MAX_VALUE, partText);
                    if (!truncated.equals(partText)) {
                        warnings.add("text_limit");
                    }
                    extractedParts.add(new OfficeTextPart(partIndex, mimeType, (String) part.f, truncated));
                    builder.append(heading);
                    builder.append(truncated);
                    builder.append("\n\n");
                    readCount++;
                    // A part that had to be cut ends the loop, so every entry after it counts as
                    // unread.
                    if (!truncated.equals(partText)) {
                        break;
                    }
                }
                // readCount also skips unreadable parts, so unread_parts can appear next to
                // unreadable_part even when the loop reached the last entry.
                if (readCount < entries.size()) {
                    warnings.add("unread_parts");
                }
                // The result reports the full entry count next to readCount, so callers can tell
                // how much of the document was read.
                return new OfficeTextResult(TextFunctions.P(builder.toString()).toString(), extractedParts, entries.size(), readCount, warnings);
            } catch (Throwable th) {
                failure = th;
                throw th;
            } finally {
                MapUtils.closeFinally(reader, failure);
            }
        } catch (Throwable t) {
            // Checked exceptions from the reader and the XML pass leave through rethrowUnchecked
            // and keep their original type.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The cast to the type parameter is unchecked and erased, so the same Throwable object is
     * thrown as it is. Declaring a RuntimeException return lets callers write throw
     * rethrowUnchecked(t), so the compiler sees that the path ends.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    public static JSONObject loadCloudIdentities(Context context) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        // Identities are a JSON object keyed by user id, read from cloud-identities.bin. A missing
        // file counts as an empty object.
        String storedContent = LocalDataStore.instance.readEncrypted(context, "cloud-identities.bin");
        if (storedContent == null) storedContent = "{}";
        JSONObject storedIdentities = new JSONObject(storedContent);

        String sessionJson = CredentialStore.instance.getCredential(context, "cloud.session");
        if (sessionJson != null) {
            JSONObject parsedSession = null;
            // A session that fails parseCloudSession is ignored here. Only a valid session whose
            // userId is not yet a key is added, and the enlarged object is saved at once. A 51st
            // identity therefore makes this load fail with the saveCloudIdentities message.
            try {
                parsedSession = parseCloudSession(sessionJson);
            } catch (Exception ignored) {}

            if (parsedSession != null && !storedIdentities.has(parsedSession.getString("userId"))) {
                storedIdentities.put(parsedSession.getString("userId"), parsedSession);
                saveCloudIdentities(context, storedIdentities);
            }
        }
        return storedIdentities;
    }

    /**
     * Parses one PreferenceMapMessage from the stream and rebuilds each entry under a
     * StoredPreferenceKey of the same name. writePreferences produces the form read here.
     */
    public static DataStorePreferences readPreferences(FileInputStream inputStream) {
        try {
            PreferenceMapMessage parsed;
            try {
                if (false) {
                    throw (InvalidProtoException) null;
                }
                // A proto parse failure surfaces as CorruptionException, with the
                // InvalidProtoException as its cause.
                parsed = PreferenceMapMessage.o(inputStream);
            } catch (InvalidProtoException e) {
                throw new CorruptionException("Unable to parse preferences proto.", e);
            }

            PreferencePair[] initialPairs = new PreferencePair[0];
            DataStorePreferences result = new DataStorePreferences(false);
            PreferencePair[] pairs = Arrays.copyOf(initialPairs, 0);
            result.b();
            if (pairs.length > 0) {
                PreferencePair firstPair = pairs[0];
                throw null;
            }

            Map protoMap = parsed.m();
            protoMap.getClass();
            for (Map.Entry entry : (Set<Map.Entry>) protoMap.entrySet()) {
                String key = (String) entry.getKey();
                PreferenceValueMessage value = (PreferenceValueMessage) entry.getValue();
                key.getClass();
                value.getClass();

                // A value case of 0 becomes -1 and is refused as a null case. Any other case is
                // looked up in PreferenceValueCaseMap.a at StringFormat.ordinal(valueCase).
                // Results 1 to 8 each store one typed value under the key, and 9 is refused as
                // value not set.
                int valueCase = value.C();
                switch (valueCase == 0 ? -1 : PreferenceValueCaseMap.a[StringFormat.ordinal(valueCase)]) {
                    case -1:
                        throw new CorruptionException("Value case is null.", null);
                    case 1:
                        result.d(new StoredPreferenceKey(key), value.t());
                        continue;
                    case 2:
                        result.d(new StoredPreferenceKey(key), value.x());
                        continue;
                    case 3:
                        result.d(new StoredPreferenceKey(key), value.w());
                        continue;
                    case 4:
                        result.d(new StoredPreferenceKey(key), value.y());
                        continue;
                    case 5:
                        result.d(new StoredPreferenceKey(key), value.z());
                        continue;
                    case 6: {
                        StoredPreferenceKey stringKey = new StoredPreferenceKey(key);
                        String strValue = value.A();
                        strValue.getClass();
                        result.d(stringKey, strValue);
                        continue;
                    }
                    case 7: {
                        StoredPreferenceKey setKey = new StoredPreferenceKey(key);
                        RepeatedFieldList stringSet = value.B().n();
                        stringSet.getClass();
                        result.d(setKey, CollectionFunctions.n0(stringSet));
                        continue;
                    }
                    case 8: {
                        StoredPreferenceKey bytesKey = new StoredPreferenceKey(key);
                        PreferenceByteString bytesValue = value.u();
                        int size = bytesValue.size();
                        byte[] bytes;
                        // A zero-length value uses EmptyByteArray.b instead of a new array.
                        if (size == 0) {
                            bytes = EmptyByteArray.b;
                        } else {
                            bytes = new byte[size];
                            bytesValue.e(size, bytes);
                        }
                        bytes.getClass();
                        result.d(bytesKey, bytes);
                        continue;
                    }
                    case 9:
                        throw new CorruptionException("Value not set.", null);
                    default:
                        throw new NoWhenBranchException();
                }
            }

            // The collected map is copied into a fresh LinkedHashMap, which keeps its entry order,
            // and wrapped in a new DataStorePreferences built with true; the one used during
            // collection was built with false.
            Map finalMap = result.a();
            LinkedHashMap finalLinked = new LinkedHashMap<>(finalMap);
            return new DataStorePreferences(finalLinked, true);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * The active id comes from the bundle and must pass isValidBusinessId before
     * ensureActiveAccount runs. With a cloud workspace, its userId must pass Equality.areEqual against
     * getCloudUserId, which is "device" without a session.
     */
    public static void setActiveBusiness(Context context, String bundleJson) {
        try {
            context.getClass();
            bundleJson.getClass();
            JSONObject rootBundle = new JSONObject(bundleJson);
            // For a team workspace the id is team_ plus teamId, an underscore and userId. Example:
            // teamId t1 and userId u9 give team_t1_u9, which passes. A teamId holding a dot fails
            // the pattern, and the call ends with Invalid active business.
            String activeBusinessId = getActiveBusinessId(rootBundle);

            if (isValidBusinessId(activeBusinessId)) {
                FollowUpReminders.KIND_3.ensureActiveAccount(context, activeBusinessId);
                JSONObject settings = rootBundle.optJSONObject("settings");
                JSONObject cloudWorkspace = settings != null ? settings.optJSONObject("cloudWorkspace") : null;

                // A workspace with no userId gives an empty string here. That differs from device
                // and from any id extractUserId accepts, so the business is refused as another
                // account's.
                if (cloudWorkspace != null && !Equality.areEqual(cloudWorkspace.optString("userId"), getCloudUserId(context))) {
                    MethodCallHandler.throwIllegalArgumentMessage("This business belongs to another signed-in account. Reconnect first.");
                }
                return;
            }

            MethodCallHandler.throwIllegalArgumentMessage("Invalid active business.");
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static JSONObject applyAccountRestrictions(JSONObject bundle, Map updates) throws JSONException {
        Set keys = updates.keySet();
        if (keys == null || !keys.isEmpty()) {
            // Every key must be one of the four allowed names. An empty map passes this loop, then
            // fails the expected-value test below and ends with The account changed.
            for (Object key : keys) {
                String[] allowedFields = {"expectedUserId", "expectedToken", "legalRequired", "deletionPending"};
                if (CollectionFunctions.S(KotlinSets.B(allowedFields), key)) {
                    continue;
                }
                MethodCallHandler.throwIllegalArgumentMessage("Unsupported account restriction fields.");
                return null;
            }
        }

        // Both expected values must be strings and pass Equality.areEqual against extractUserId(bundle) and
        // the bundle's accessToken; extractUserId also refuses a bundle without a valid user id.
        if (updates.get("expectedUserId") instanceof String && updates.get("expectedToken") instanceof String
                && Equality.areEqual(updates.get("expectedUserId"), extractUserId(bundle))
                && Equality.areEqual(updates.get("expectedToken"), bundle.optString("accessToken"))) {
            Object legalRequired = updates.get("legalRequired");
            Boolean trueVal = Boolean.TRUE;
            // At least one of legalRequired and deletionPending must be exactly Boolean.TRUE; the
            // string true does not count.
            if (!Equality.areEqual(legalRequired, trueVal) && !Equality.areEqual(updates.get("deletionPending"), trueVal)) {
                MethodCallHandler.throwIllegalArgumentMessage("Choose a restriction to apply.");
                return null;
            }

            String[] restrictionKeys = {"legalRequired", "deletionPending"};
            // A present restriction key whose value is not TRUE is refused, for example
            // deletionPending false next to legalRequired true. This path can therefore add
            // restrictions but never lift them.
            for (String key : (List<String>) ListFactory.j(restrictionKeys)) {
                if (updates.containsKey(key) && !Equality.areEqual(updates.get(key), Boolean.TRUE)) {
                    MethodCallHandler.throwIllegalArgumentMessage("Restrictions cannot be cleared in the background.");
                    return null;
                }
            }

            // The bundle is copied by serializing and reparsing it. The caller's object is left
            // unchanged, and only the returned copy carries the restrictions.
            JSONObject result = new JSONObject(bundle.toString());

            Object legalRequiredVal = updates.get("legalRequired");
            Boolean trueValue = Boolean.TRUE;
            if (Equality.areEqual(legalRequiredVal, trueValue)) {
                JSONObject legalObj = result.optJSONObject("legal");
                JSONObject legalCopy = legalObj != null ? legalObj : new JSONObject();
                // An existing legal object in the copy keeps its other fields; only required is
                // set to true on it.
                result.put("legal", legalCopy.put("required", true));
            }

            if (Equality.areEqual(updates.get("deletionPending"), trueValue)) {
                JSONObject deletionObj = result.optJSONObject("deletion");
                JSONObject deletionCopy = deletionObj != null ? deletionObj : new JSONObject();
                String[] validStatuses = {"pending", "finalizing", "deleted"};
                // Status is set to pending only when it is not already pending, finalizing or
                // deleted, so a deletion further along is not moved back. Example: an empty status
                // becomes pending, while finalizing stays finalizing.
                if (!KotlinSets.B(validStatuses).contains(deletionCopy.optString("status"))) {
                    deletionCopy.put("status", "pending");
                }
                result.put("deletion", deletionCopy);
            }

            return result;
        }

        MethodCallHandler.throwIllegalArgumentMessage("The account changed.");
        return null;
    }

    /**
     * Accepts 2 to 32768 characters, so "{}" passes this test and then fails the token check.
     * accessToken must be a string of 16 to 8192 characters with no character for which RangeAndProfileHelpers.j
     * holds.
     */
    public static JSONObject parseCloudSession(String sessionJson) throws JSONException {
        int length = sessionJson.length();
        // Example: 32768 characters pass, while 32769 characters are refused, and so is a single
        // character such as {.
        if (2 <= length && length < 32769) {
            JSONObject parsed;
            try {
                parsed = new JSONObject(sessionJson);
            } catch (Exception e) {
                CheckFailures.error("The cloud session was not valid. Sign in again.");
                return null;
            }

            Object tokenObj = parsed.opt("accessToken");
            if (tokenObj instanceof String) {
                int tokenLength = ((String) tokenObj).length();
                // Example: a token of 15 characters is refused, tokens of 16 and 8192 characters
                // pass, and one of 8193 characters is refused.
                if (16 <= tokenLength && tokenLength < 8193) {
                    CharSequence token = (CharSequence) tokenObj;
                    for (int i = 0; i < token.length(); i++) {
                        if (RangeAndProfileHelpers.j(token.charAt(i))) {
                            MethodCallHandler.throwIllegalArgumentMessage("The cloud session has no valid access token.");
                            return null;
                        }
                    }

                    // The parsed object is serialized and parsed again. That copy is the one that
                    // is validated and kept as session.
                    String jsonString = parsed.toString();
                    JSONObject validated = new JSONObject(Objects.requireNonNull(jsonString));

                    String userId = extractUserId(validated);

                    // extractUserId refuses a session without a user object, because a missing
                    // user gives an empty id that fails its pattern, so user is present by this
                    // point.
                    JSONObject user = validated.getJSONObject("user");
                    JSONObject result = new JSONObject();
                    // The returned record is the identity entry that loadCloudIdentities stores
                    // under its userId. It holds the id, the shortened email and name, the whole
                    // session text and lastUsedAt in epoch milliseconds.
                    result.put("userId", userId);

                    String email = user.optString("email");
                    email.getClass();
                    result.put("email", TextFunctions.O(254, email));

                    // displayName falls back to name when displayName is absent; email and the
                    // name go through TextFunctions.O with 254 and 120.
                    String displayName = user.optString("displayName", user.optString("name"));
                    displayName.getClass();
                    result.put("displayName", TextFunctions.O(120, displayName));

                    result.put("session", validated.toString());
                    result.put("lastUsedAt", System.currentTimeMillis());

                    result.getClass();
                    return result;
                }
            }

            MethodCallHandler.throwIllegalArgumentMessage("The cloud session has no valid access token.");
            return null;
        }

        MethodCallHandler.throwIllegalArgumentMessage("The cloud session is too large or empty.");
        return null;
    }

    /**
     * access_token is required: getString throws JSONException when it is absent, and a value for
     * which TextFunctions.E holds ends with "Failed requirement." before anything is stored.
     */
    public static void storeOutlookTokens(Context context, JSONObject tokens) throws JSONException {
        String accessToken = tokens.getString("access_token");
        accessToken.getClass();
        boolean isEmpty = TextFunctions.E(accessToken);
        boolean condition = !isEmpty;

        if (condition) {
            CredentialStore store = CredentialStore.instance;
            store.putCredential(context, "outlook.access", accessToken);
            long currentTime = System.currentTimeMillis();
            // expires_in is in seconds, defaults to 3600, and is stored as an absolute epoch
            // millisecond time. Example: with now at 1000000 ms and expires_in 3600, 4600000 is
            // stored. fetchAuthToken refreshes once now plus two minutes reaches that value.
            long expiresIn = tokens.optLong("expires_in", 3600L);
            long expirationTime = expiresIn * 1000L + currentTime;
            store.putCredential(context, "outlook.expires", String.valueOf(expirationTime));

            String refreshToken = tokens.optString("refresh_token");
            refreshToken.getClass();
            // With no refresh_token, or one for which TextFunctions.E holds, the stored outlook.refresh is
            // left unchanged, so later refreshes keep using the earlier one.
            boolean refreshEmpty = TextFunctions.E(refreshToken);
            if (refreshEmpty) {
                refreshToken = null;
            }
            if (refreshToken != null) {
                store.putCredential(context, "outlook.refresh", refreshToken);
            }
            return;
        }

        MethodCallHandler.throwIllegalArgumentMessage("Failed requirement.");
    }

    public static ArrayList parseSharedStrings(String xml, Setup_calleridKt.DebouncedSave debouncedSave) {
        // The result list, the builder reference and the flag are shared by all three callbacks.
        // State set on a start tag is visible to the text and end callbacks of the same parse, and
        // the list is returned once parseXmlDocument finishes.
        ArrayList result = new ArrayList<>();

        ObjectRef currentText = new ObjectRef();
        currentText.value = new StringBuilder();

        BooleanRef isReadingText = new BooleanRef();

        TaggedCallback startTagCallback = new TaggedCallback(0, result, currentText, isReadingText);
        SharedStringEndHandler endTagCallback = new SharedStringEndHandler(isReadingText, 0, currentText);
        MultiActionTask textCallback = new MultiActionTask(2, isReadingText, result, currentText);

        parseXmlDocument(xml, debouncedSave, startTagCallback, endTagCallback, textCallback);

        return result;
    }

    public static void startPhoneStateListening(Context context) {
        // Stopping first unregisters any listener left from an earlier start, so repeated starts
        // leave at most one registration.
        stopPhoneStateListening();

        // 0 is PackageManager.PERMISSION_GRANTED. Without the permission nothing is registered,
        // and the fields stay cleared by the stop above.
        if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            return;
        }

        TelephonyManager manager = context.getSystemService(TelephonyManager.class);
        telephonyManager = manager;
        // callActive is reset so that an idle report arriving before any ring does not end a
        // caller card.
        callActive = false;

        try {
            // From API level 31 a TelephonyCallback is registered on the main executor. Older
            // releases use the PhoneStateListener path through listen.
            if (Build.VERSION.SDK_INT >= 31) {
                PhoneCallStateListener callback = new PhoneCallStateListener();
                telephonyCallback = callback;
                manager.registerTelephonyCallback(context.getMainExecutor(), callback);
                return;
            }
            LegacyPhoneStateListener legacyListener = new LegacyPhoneStateListener();
            phoneStateListener = legacyListener;
            // 32 = PhoneStateListener.LISTEN_CALL_STATE
            manager.listen(legacyListener, 32);
        } catch (Exception e) {
            // Any registration failure undoes the partial setup and leaves every telephony field
            // null.
            stopPhoneStateListening();
        }
    }

    /**
     * Reports whether outlook.refresh and whatsapp.token exist, never their values. gmail
     * configured and connected are both the negation of TextFunctions.E(accountName) and setupRequired is
     * its value. WhatsApp connected and verified both mirror verified, and configured also needs
     * the stored token. Defaults are tenant common, language en and headerType none.
     */
    public static Map buildConnectionStatus(Context context) {
        context.getClass();

        CredentialStore store = CredentialStore.instance;
        String accountName = store.getCredential(context, "gmail.account");
        if (accountName == null) {
            accountName = "";
        }

        // readJsonConfig gives an empty object when the credential is absent, so optString and
        // optBoolean supply the defaults below. Stored text that is not JSON makes the whole call
        // throw.
        JSONObject outlookConfig = readJsonConfig(context, "outlook.config");
        JSONObject whatsappConfig = readJsonConfig(context, "whatsapp.config");

        Boolean gmailConfigured = !TextFunctions.E(accountName);
        ObjectPair gmailConfiguredFlag = new ObjectPair("configured", gmailConfigured);

        Boolean gmailConnected = !TextFunctions.E(accountName);
        ObjectPair gmailConnectedFlag = new ObjectPair("connected", gmailConnected);
        ObjectPair gmailAccount = new ObjectPair("account", accountName);

        Boolean gmailSetupRequired = TextFunctions.E(accountName);
        ObjectPair setupPair = new ObjectPair("setupRequired", gmailSetupRequired);

        Map gmailMap = MapHelpers.l(gmailConfiguredFlag, gmailConnectedFlag, gmailAccount, setupPair);
        ObjectPair gmailPair = new ObjectPair("gmail", gmailMap);

        String clientId = outlookConfig.optString("clientId");
        clientId.getClass();
        Boolean outlookConfigured = !TextFunctions.E(clientId);
        ObjectPair configuredFlag = new ObjectPair("configured", outlookConfigured);

        // Outlook connected reflects the refresh token alone, matching isProviderConnected.
        Boolean outlookConnected = store.hasCredential(context, "outlook.refresh");
        ObjectPair connectedFlag = new ObjectPair("connected", outlookConnected);

        String account = outlookConfig.optString("account");
        ObjectPair accountPair = new ObjectPair("account", account);

        String outlookClientId = outlookConfig.optString("clientId");
        ObjectPair clientIdPair = new ObjectPair("clientId", outlookClientId);

        String tenant = outlookConfig.optString("tenant", "common");
        ObjectPair tenantPair = new ObjectPair("tenant", tenant);

        Map outlookMap = MapHelpers.l(configuredFlag, connectedFlag, accountPair, clientIdPair, tenantPair);
        ObjectPair outlookPair = new ObjectPair("outlook", outlookMap);

        String phoneId = whatsappConfig.optString("phoneId");
        phoneId.getClass();
        // Example: a phoneId without a stored whatsapp.token gives configured false, while
        // connected and verified still follow the stored verified flag.
        Boolean waConfigured = !TextFunctions.E(phoneId) && store.hasCredential(context, "whatsapp.token");

        ObjectPair whatsappConfiguredFlag = new ObjectPair("configured", waConfigured);
        Boolean waConnected = whatsappConfig.optBoolean("verified");
        ObjectPair waConnectedFlag = new ObjectPair("connected", waConnected);
        Boolean waVerified = whatsappConfig.optBoolean("verified");
        ObjectPair waVerifiedFlag = new ObjectPair("verified", waVerified);
        String waPhoneId = whatsappConfig.optString("phoneId");
        ObjectPair waPhoneIdPair = new ObjectPair("phoneId", waPhoneId);

        String apiVersion = whatsappConfig.optString("apiVersion");
        ObjectPair whatsappApiVersionPair = new ObjectPair("apiVersion", apiVersion);

        String templateName = whatsappConfig.optString("templateName");
        ObjectPair templateNamePair = new ObjectPair("templateName", templateName);

        String language = whatsappConfig.optString("language", "en");
        ObjectPair languagePair = new ObjectPair("language", language);

        String headerType = whatsappConfig.optString("headerType", "none");
        ObjectPair headerTypePair = new ObjectPair("headerType", headerType);

        Map whatsappMap = MapHelpers.l(whatsappConfiguredFlag, waConnectedFlag, waVerifiedFlag, waPhoneIdPair,
            whatsappApiVersionPair, templateNamePair, languagePair, headerTypePair);
        ObjectPair whatsappPair = new ObjectPair("whatsapp", whatsappMap);

        return MapHelpers.l(gmailPair, outlookPair, whatsappPair);
    }

    public static void stopPhoneStateListening() {
        try {
            // The callback path is tried only on API level 31 and later. The legacy listener is
            // removed by calling listen with 0, the empty event mask.
            if (Build.VERSION.SDK_INT >= 31) {
                if (telephonyCallback != null && telephonyManager != null) {
                    telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                }
            }
            if (phoneStateListener != null && telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, 0);
            }
        } catch (Exception ignored) {
        }

        // Exceptions are swallowed above so that these fields are cleared in every case, even when
        // unregistering fails.
        telephonyCallback = null;
        phoneStateListener = null;
        telephonyManager = null;
        callActive = false;
    }

    public static String extractPresentationText(String xml, Setup_calleridKt.DebouncedSave debouncedSave) {
        // The builder and the BooleanBox are shared by the three callbacks, so the start handler's
        // flag governs the end and text handlers during the same parse. The final text goes
        // through TextFunctions.P.
        StringBuilder textBuilder = new StringBuilder();

        BooleanBox isReadingText = new BooleanBox();
        OfficeXmlHandler startTagCallback = new OfficeXmlHandler(isReadingText, textBuilder, 2);
        ParagraphTextHandler endTagCallback = new ParagraphTextHandler(isReadingText, textBuilder, 0);
        ParagraphTextHandler textCallback = new ParagraphTextHandler(isReadingText, textBuilder, 1);

        parseXmlDocument(xml, debouncedSave, startTagCallback, endTagCallback, textCallback);

        return TextFunctions.P(textBuilder.toString()).toString();
    }

    public static String extractUserId(JSONObject parsed) {
        JSONObject user = parsed.optJSONObject("user");
        String candidate = user != null ? user.optString("id") : null;

        if (candidate == null) candidate = "";
        // device is refused because getCloudUserId uses it for the no-session state, which keeps a
        // real account from matching it. Otherwise the id must be 1 to 100 letters, digits,
        // underscores or hyphens: u_1 passes, while a.b fails, and so does the empty id of a
        // missing user.
        if (!candidate.equals("device")) {
            Pattern pattern = Pattern.compile("[A-Za-z0-9_-]{1,100}");
            pattern.getClass();
            if (pattern.matcher(candidate).matches()) {
                return candidate;
            }
        }

        MethodCallHandler.throwIllegalArgumentMessage("The account session has no valid user identity. Sign in again.");
        return null;
    }

    /**
     * The key set must pass Equality.areEqual against exactly enabled, consentVersion and confirmed, so an
     * extra or missing key fails; consentVersion must be the current version and confirmed must be
     * TRUE.
     */
    public static boolean isValidMarketingConsent(Map consent) {
        Set keySet = consent.keySet();
        String[] keys = {"enabled", "consentVersion", "confirmed"};
        Set expectedKeys = KotlinSets.B(keys);

        if (!Equality.areEqual(keySet, expectedKeys)) {
            return false;
        }

        Object enabledValue = consent.get("enabled");
        if (!(enabledValue instanceof Boolean)) {
            return false;
        }

        Object consentVersionValue = consent.get("consentVersion");
        if (!Equality.areEqual(consentVersionValue, "2026-10-31.1")) {
            return false;
        }

        Object confirmedValue = consent.get("confirmed");
        return Equality.areEqual(confirmedValue, Boolean.TRUE);
    }

    public static boolean isValidBusinessId(String id) {
        id.getClass();
        // Three shapes are accepted: personal, team_ followed by 1 to 100 characters, and local_
        // followed by 1 to 160 characters, each drawn from letters, digits, underscore or hyphen.
        // No slash or dot can appear, so workspaceFilePath always builds a plain file name. A null
        // id throws on getClass.
        Pattern pattern = Pattern.compile("personal|team_[A-Za-z0-9_-]{1,100}|local_[A-Za-z0-9_-]{1,160}");
        pattern.getClass();
        boolean matches = pattern.matcher(id).matches();
        return matches;
    }

    public static String extractSpreadsheetText(String xml, List sharedStrings, Setup_calleridKt.DebouncedSave debouncedSave) {
        // Per-cell state lives in refs and boxes shared by the start, end and text callbacks. Only
        // the text callback is given the shared strings and the result builder, whose text is
        // passed through TextFunctions.P at the end.
        StringBuilder resultBuilder = new StringBuilder();

        ObjectRef currentCellRef = new ObjectRef();
        currentCellRef.value = "";

        ObjectRef currentType = new ObjectRef();
        currentType.value = "";

        BooleanBox isInCell = new BooleanBox();

        ObjectRef currentValue = new ObjectRef();
        currentValue.value = new StringBuilder();

        ObjectRef currentInlineText = new ObjectRef();
        currentInlineText.value = new StringBuilder();

        BooleanBox isInlineRich = new BooleanBox();

        CellStartHandler startTagCallback = new CellStartHandler(currentCellRef, currentType, currentValue, currentInlineText,
            isInCell, isInlineRich);

        CellEndHandler endTagCallback = new CellEndHandler(isInCell, currentValue, isInlineRich, currentInlineText);

        SheetCellHandler textCallback = new SheetCellHandler(isInCell, isInlineRich, currentValue,
            currentCellRef, sharedStrings, currentInlineText, resultBuilder, currentType);

        parseXmlDocument(xml, debouncedSave, startTagCallback, endTagCallback, textCallback);

        return TextFunctions.P(resultBuilder.toString()).toString();
    }

    /**
     * Limits are 50 identities and 2097152 bytes (2 MiB) of JSON in Utf8Charset.a, both with the same
     * message; 51 entries fail, as does any set whose text exceeds 2 MiB.
     */
    public static void saveCloudIdentities(Context context, JSONObject identities) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (identities.length() > 50) {
            MethodCallHandler.throwIllegalArgumentMessage("Remove an unused saved account before adding another.");
            return;
        }

        String content = identities.toString();
        content.getClass();
        byte[] bytes = content.getBytes(Utf8Charset.a);
        bytes.getClass();
        if (bytes.length > 2097152) {
            MethodCallHandler.throwIllegalArgumentMessage("Remove an unused saved account before adding another.");
            return;
        }

        LocalDataStore store = LocalDataStore.instance;
        // The text is serialized again for the write; the size check above used an equal
        // serialization of the same object.
        content = identities.toString();
        content.getClass();
        store.writeEncrypted(context, content, "cloud-identities.bin");
    }

    public static void writePreferences(Object obj, UncloseableOutputStream output) throws IOException {
        // Each key becomes a PreferenceValueMessage chosen by the Java type of its value. The
        // checks run in this order: Boolean, Float, Double, Integer, Long, String, Set and then
        // byte[].
        Map preferences = ((DataStorePreferences) obj).a();

        MessageBuilder prefsBuilder = PreferenceMapMessage.n();

        for (Map.Entry entry : (Set<Map.Entry>) preferences.entrySet()) {
            StoredPreferenceKey key = (StoredPreferenceKey) entry.getKey();
            Object value = entry.getValue();
            String keyName = key.a;

            PreferenceValueMessage protoValue;
            if (value instanceof Boolean) {
                MessageBuilder builder = PreferenceValueMessage.D();
                boolean bValue = (Boolean) value;
                builder.c();
                PreferenceValueMessage.q((PreferenceValueMessage) builder.f, bValue);
                protoValue = (PreferenceValueMessage) builder.a();
            } else if (value instanceof Float) {
                MessageBuilder builder = PreferenceValueMessage.D();
                float fValue = ((Number) value).floatValue();
                builder.c();
                PreferenceValueMessage.r((PreferenceValueMessage) builder.f, fValue);
                protoValue = (PreferenceValueMessage) builder.a();
            } else if (value instanceof Double) {
                MessageBuilder builder = PreferenceValueMessage.D();
                double dValue = ((Number) value).doubleValue();
                builder.c();
                PreferenceValueMessage.o((PreferenceValueMessage) builder.f, dValue);
                protoValue = (PreferenceValueMessage) builder.a();
            } else if (value instanceof Integer) {
                MessageBuilder builder = PreferenceValueMessage.D();
                int iValue = ((Number) value).intValue();
                builder.c();
                PreferenceValueMessage.s((PreferenceValueMessage) builder.f, iValue);
                protoValue = (PreferenceValueMessage) builder.a();
            } else if (value instanceof Long) {
                MessageBuilder builder = PreferenceValueMessage.D();
                long lValue = ((Number) value).longValue();
                builder.c();
                PreferenceValueMessage.l((PreferenceValueMessage) builder.f, lValue);
                protoValue = (PreferenceValueMessage) builder.a();
            } else if (value instanceof String) {
                MessageBuilder builder = PreferenceValueMessage.D();
                String sValue = (String) value;
                builder.c();
                PreferenceValueMessage.m((PreferenceValueMessage) builder.f, sValue);
                protoValue = (PreferenceValueMessage) builder.a();
            } else if (value instanceof Set) {
                MessageBuilder builder = PreferenceValueMessage.D();
                MessageBuilder setBuilder = StringSetMessage.o();
                Set setValue = (Set) value;
                setBuilder.c();
                StringSetMessage.l((StringSetMessage) setBuilder.f, setValue);
                builder.c();
                PreferenceValueMessage.n((PreferenceValueMessage) builder.f, (StringSetMessage) setBuilder.a());
                protoValue = (PreferenceValueMessage) builder.a();
            } else {
                // Any other type calls CheckFailures.error and returns before the stream is
                // written, so no partial message reaches output.
                if (!(value instanceof byte[])) {
                    CheckFailures.error("PreferencesSerializer does not support type: ".concat(value.getClass().getName()));
                    return;
                }
                MessageBuilder builder = PreferenceValueMessage.D();
                byte[] byteValue = (byte[]) value;
                PreferenceByteString byteString = PreferenceByteString.d(byteValue, 0, byteValue.length);
                builder.c();
                PreferenceValueMessage.p((PreferenceValueMessage) builder.f, byteString);
                protoValue = (PreferenceValueMessage) builder.a();
            }

            prefsBuilder.getClass();
            keyName.getClass();
            prefsBuilder.c();
            PreferenceMapMessage.l((PreferenceMapMessage) prefsBuilder.f).put(keyName, protoValue);
        }

        EncodableMessage preferencesMessage = (PreferenceMapMessage) prefsBuilder.a();

        // The buffer is the serialized size capped at 4096 bytes. Example: a 300-byte message gets
        // a 300-byte buffer, and a 10000-byte message gets 4096.
        int computedSize = preferencesMessage.a(null);
        Logger internalLogger = BufferedCodedOutput.f;
        int bufferSize = computedSize > 4096 ? 4096 : computedSize;
        BufferedCodedOutput codedOutputStream = new BufferedCodedOutput(output, bufferSize);

        preferencesMessage.b(codedOutputStream);

        if (codedOutputStream.d > 0) {
            codedOutputStream.k();
        }
    }

    /**
     * Reads one unknown field whose tag is already in reader.a and copies it into unknownFields.
     * depth counts the groups that are open around it.
     */
    public static boolean parseUnknownField(int depth, ProtoFieldReader reader, Object unknownFields) throws IOException {
        // The tag follows the protobuf wire format, with the field number in the high bits and the
        // wire type in the low three. Example: tag 26 is field 3 with wire type 2,
        // length-delimited.
        CodedDecoder buffer = (CodedDecoder) reader.d;
        int tag = reader.a;
        int fieldNumber = tag >>> 3;
        int wireType = tag & 7;

        // Wire types 0 (varint), 1 (fixed 64-bit), 2 (length-delimited), 3 (group start), 4 (group
        // end) and 5 (fixed 32-bit) are handled. Types 0, 1, 2, 3 and 5 are stored back under the
        // same field number and type. Any other value goes to throwInvalidWireType.
        if (wireType != 0) {
            if (wireType != 1) {
                if (wireType != 2) {
                    if (wireType != 3) {
                        if (wireType != 4) {
                            if (wireType == 5) {
                                reader.O(5);
                                int value = buffer.t();
                                ((UnknownFieldSet) unknownFields).d(5 | fieldNumber << 3, value);
                                return true;
                            }
                            CheckFailures.throwInvalidWireType();
                            return false;
                        }

                        // Inside a group, an end-group tag returns false, which stops the
                        // enclosing loop. At depth 0 no group is open, so the tag is a protocol
                        // error.
                        if (depth != 0) {
                            return false;
                        }

                        CheckFailures.throwInvalidProtocol("Protocol message end-group tag did not match expected tag.");
                        return false;
                    }

                    UnknownFieldSet subUnknowns = UnknownFieldSet.a();
                    // A group is read into its own UnknownFieldSet and must close with the
                    // matching end tag. Example: field 5 gives groupTag 40, expects end tag 44 and
                    // stores the group under tag 43.
                    int groupTag = fieldNumber << 3;

                    int nextDepth = depth + 1;
                    // Each nested group raises depth by 1. Reaching 100 is refused before
                    // recursing, which bounds stack use on deeply nested input.
                    if (nextDepth < 100) {
                        // The loop stops when reader.U() returns Integer.MAX_VALUE, or when the
                        // nested call returns false at an end-group tag; that tag is then compared
                        // below.
                        while (reader.U() != Integer.MAX_VALUE && parseUnknownField(nextDepth, reader, subUnknowns)) {}

                        if ((groupTag | 4) == reader.a) {
                            if (subUnknowns.e) {
                                subUnknowns.e = false;
                            }
                            ((UnknownFieldSet) unknownFields).d(groupTag | 3, subUnknowns);
                            return true;
                        }
                        CheckFailures.throwInvalidProtocol("Protocol message end-group tag did not match expected tag.");
                        return false;
                    }

                    CheckFailures.throwInvalidProtocol("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.");
                    return false;
                }

                LeafBytes lengthDelimited = reader.V();
                ((UnknownFieldSet) unknownFields).d(fieldNumber << 3 | 2, lengthDelimited);
                return true;
            }

            reader.O(1);
            long value = buffer.s();
            ((UnknownFieldSet) unknownFields).d(fieldNumber << 3 | 1, value);
            return true;
        }

        reader.O(0);
        long value = buffer.q();
        ((UnknownFieldSet) unknownFields).d(fieldNumber << 3, value);
        return true;
    }

    /**
     * When the message still holds the UnknownFieldSet.f instance, UnknownFieldSet.a() replaces it and is stored back on
     * zzc, so later calls return that same replacement.
     */
    public static final UnknownFieldSet getUnknownFields(Object receiver) {
        ProtoMessageRoot message = (ProtoMessageRoot) receiver;
        UnknownFieldSet unknownFields = message.zzc;
        if (unknownFields == UnknownFieldSet.f) {
            unknownFields = UnknownFieldSet.a();
            message.zzc = unknownFields;
        }
        return unknownFields;
    }

    public static final void onCallStateChanged(int state) {
        // States follow TelephonyManager: 0 idle, 1 ringing and 2 off-hook. Idle matters only
        // after an active call: it marks the card ended and stops listening, so each
        // startPhoneStateListening covers one call.
        if (state == 0) {
            if (callActive) {
                OverlayState unused = CallerCardController.activeCard;
                CallerCardController.setCallState("ended");
                stopPhoneStateListening();
            }
            return;
        }
        if (state == 1) {
            callActive = true;
            OverlayState unused = CallerCardController.activeCard;
            CallerCardController.setCallState("incoming");
            return;
        }
        // Off-hook also sets callActive, so a call reported off-hook without a prior ring still
        // ends the card on idle.
        if (state == 2) {
            callActive = true;
            OverlayState unused = CallerCardController.activeCard;
            CallerCardController.setCallState("inProgress");
        }
    }

    /**
     * Returns false only when ChannelUtils.hasSessionAccessNotice() is false,
     * isCloudWorkspaceMatch(bundle) is true, the active business is not resetting and the settings
     * pass the checks below; every other path returns true. canEditWorkspace then refuses editing
     * and currentBackupScope refuses team backups.
     */
    public static boolean isAccountRemovalPending(CloudAccountManager manager, JSONObject bundle) {
        long currentTime = System.currentTimeMillis();

        // The usable case needs both conditions: no session access notice and a bundle that
        // matches the cloud workspace. If either fails, the method returns true at the end.
        if (!ChannelUtils.hasSessionAccessNotice() && ChannelUtils.isCloudWorkspaceMatch(bundle)) {
            BusinessResetter resetter = BusinessResetter.INSTANCE;
            if (!BusinessResetter.isResetting(getActiveBusinessId(bundle))) {
                JSONObject settings = bundle.optJSONObject("settings");
                // Once the earlier checks pass, a bundle with no settings object is usable and
                // returns false.
                if (settings != null) {
                    String pendingAccount = settings.optString("accountRemovalPending");
                    pendingAccount.getClass();
                    // The resetting check repeats the one above. Together with a set
                    // accountRemovalPending, or an active id that fails isValidBusinessId, it
                    // returns true.
                    if (!TextFunctions.E(pendingAccount) || !isValidBusinessId(getActiveBusinessId(bundle))
                            || BusinessResetter.isResetting(getActiveBusinessId(bundle))) {
                        return true;
                    }

                    // A workspace passes only with teamId and userId for which TextFunctions.E does not
                    // hold, blocked not set, scope other than locked and a numeric leaseUntil
                    // later than now. leaseUntil equal to now, or given as a string, gives true.
                    if (settings.has("cloudWorkspace") && !settings.isNull("cloudWorkspace")) {
                        JSONObject cloudWorkspace = settings.optJSONObject("cloudWorkspace");
                        if (cloudWorkspace == null) return true;

                        Object leaseUntil = cloudWorkspace.opt("leaseUntil");

                        String teamId = cloudWorkspace.optString("teamId");
                        teamId.getClass();
                        if (TextFunctions.E(teamId)) return true;

                        String userId = cloudWorkspace.optString("userId");
                        userId.getClass();
                        if (TextFunctions.E(userId) || cloudWorkspace.optBoolean("blocked", false)
                                || Equality.areEqual(cloudWorkspace.optString("scope"), "locked")
                                || !(leaseUntil instanceof Number)
                                || ((Number) leaseUntil).longValue() <= currentTime) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
        return true;
    }

    public static String getActiveBusinessId(JSONObject bundle) {
        bundle.getClass();
        JSONObject settings = bundle.optJSONObject("settings");
        JSONObject cloudWorkspace = settings != null ? settings.optJSONObject("cloudWorkspace") : null;

        // A cloud workspace wins over localBusinessId. Example: teamId t1 and userId u2 give
        // team_t1_u2 even when localBusinessId is set.
        if (cloudWorkspace != null) {
            String teamId = cloudWorkspace.optString("teamId");
            String userId = cloudWorkspace.optString("userId");
            return "team_" + teamId + "_" + userId;
        }

        // A missing key gives an empty string from optString. When TextFunctions.E holds for the
        // value it is dropped, and personal is returned.
        if (settings != null) {
            String localBusinessId = settings.optString("localBusinessId");
            if (localBusinessId != null) {
                boolean isEmpty = TextFunctions.E(localBusinessId);
                if (isEmpty) {
                    localBusinessId = null;
                }
                if (localBusinessId != null) {
                    return localBusinessId;
                }
            }
        }

        return "personal";
    }

    public static String getCloudUserId(Context context) {
        context.getClass();
        String cloudSession = CredentialStore.instance.getCredential(context, "cloud.session");

        if (cloudSession == null) {
            return "device";
        }

        // A stored session that is not valid JSON also ends in device, through the catch.
        try {
            JSONObject sessionJson = new JSONObject(cloudSession);
            return extractUserId(sessionJson);
        } catch (Exception ignored) {
            return "device";
        }
    }

    public static void blockForeignCloudWorkspace(Context context, String currentUserId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String storedContent = LocalDataStore.instance.readEncrypted(context, "crm.bin");
        if (storedContent == null) {
            storedContent = "{}";
        }
        JSONObject bundle = new JSONObject(storedContent);

        JSONObject settings = bundle.optJSONObject("settings");
        // The stored bundle is left as it is when it has no settings or no cloud workspace, or
        // when the workspace's userId already equals currentUserId.
        if (settings == null) return;

        JSONObject cloudWorkspace = settings.optJSONObject("cloudWorkspace");
        if (cloudWorkspace == null) return;

        String workspaceUserId = cloudWorkspace.optString("userId");
        if (Equality.areEqual(workspaceUserId, currentUserId)) return;

        // The business id is taken from the unmodified bundle. Blocking changes neither teamId nor
        // userId, so the id names the same workspace that is cleared below.
        String activeBusinessId = getActiveBusinessId(bundle);

        // blocked true and leaseUntil 0 each make isAccountRemovalPending return true for this
        // bundle, so canEditWorkspace and currentBackupScope refuse it afterwards.
        cloudWorkspace.put("blocked", true).put("leaseUntil", 0);

        String updatedContent = bundle.toString();
        updatedContent.getClass();
        // The bundle is saved before the workspace data is cleared and the outbox recovered, so
        // those steps run against the blocked state.
        LocalDataStore.saveMainBundle(context, updatedContent);

        FollowUpReminders.KIND_8.clearWorkspaceData(context, activeBusinessId);

        OutboxStore.instance.recoverInterruptedSends(context);
    }

    public static JSONObject readJsonConfig(Context context, String key) {
        try {
            context.getClass();
            CredentialStore store = CredentialStore.instance;
            String credential = store.getCredential(context, key);
            // A missing credential reads as an empty object. Text that is not JSON throws, and the
            // exception is passed on unchanged through rethrowUnchecked.
            String jsonString = credential != null ? credential : "{}";
            return new JSONObject(jsonString);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Outlook counts as connected by its refresh token, so an expired access token still gives
     * true. WhatsApp needs the token plus a phoneId for which TextFunctions.E does not hold; unknown names
     * give false.
     */
    public static boolean isProviderConnected(Context context, String provider) {
        context.getClass();
        int hash = provider.hashCode();
        switch (hash) {
            case -1106239763:
                if (provider.equals("outlook")) {
                    return CredentialStore.instance.hasCredential(context, "outlook.refresh");
                }
                break;
            case 98466462:
                if (provider.equals("gmail")) {
                    // Gmail counts as connected by the stored account name alone, with no token
                    // check.
                    return CredentialStore.instance.hasCredential(context, "gmail.account");
                }
                break;
            case 1934780818:
                if (provider.equals("whatsapp") && CredentialStore.instance.hasCredential(context, "whatsapp.token")) {
                    JSONObject config = readJsonConfig(context, "whatsapp.config");
                    String phoneId = config.optString("phoneId");
                    phoneId.getClass();
                    if (!TextFunctions.E(phoneId)) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    public static String encodeDeviceKey(BigInteger key) {
        // toByteArray gives big-endian two's complement, which can carry a leading zero sign byte.
        // Leading zeros are dropped and the rest is left-padded to 32 bytes. Example: a value with
        // its top bit set gives 33 bytes, trimmed to 32 with no pad; 1 gives 31 zeros then 1; 0
        // gives 32 zeros.
        byte[] keyBytes = key.toByteArray();
        keyBytes.getClass();
        ArrayList keyList = new ArrayList<>();

        boolean foundNonZero = false;
        for (byte b : keyBytes) {
            if (foundNonZero) {
                keyList.add(Byte.valueOf(b));
            } else if (b != 0) {
                keyList.add(Byte.valueOf(b));
                foundNonZero = true;
            }
        }

        byte[] trimmedKey = CollectionFunctions.h0(keyList);

        // 32 bytes encode to 43 characters with these flags because padding is dropped. A value
        // with more than 32 significant bytes is refused.
        if (trimmedKey.length <= 32) {
            // 11 = URL_SAFE | NO_WRAP | NO_PADDING
            String result = Base64.encodeToString(ByteArrayHelpers.V(new byte[32 - trimmedKey.length], trimmedKey), 11);
            result.getClass();
            return result;
        }

        MethodCallHandler.throwIllegalArgumentMessage("Unsupported device key.");
        return null;
    }

    // Reads one DER INTEGER and returns it left-padded to 32 bytes
    public static final byte[] parseDeviceSignature(IntBox state, byte[] derBytes) {
        // state.e is a cursor into derBytes. It moves past the tag, the length byte and the
        // content, so successive calls read successive INTEGERs.
        int start = state.e;
        int contentStart = start + 2;
        if (contentStart <= derBytes.length) {
            int lengthIndex = state.e = start + 1;
            // 0x02 = INTEGER tag
            if (derBytes[start] == 2) {
                state.e = contentStart;
                int length = derBytes[lengthIndex] & 0xff;
                // Only a short-form length from 1 to 33 is accepted; 33 allows a 32-byte value
                // plus its leading zero sign byte. The first content byte must have its top bit
                // clear, so a negative INTEGER is refused.
                if (1 <= length && length < 34) {
                    int end = contentStart + length;
                    if (end <= derBytes.length && (derBytes[contentStart] & 0x80) == 0) {
                        byte[] valueBytes = ByteArrayHelpers.S(derBytes, contentStart, end);
                        ArrayList trimmedBytes = new ArrayList<>();

                        boolean foundNonZero = false;
                        for (byte b : valueBytes) {
                            if (foundNonZero) {
                                trimmedBytes.add(Byte.valueOf(b));
                            } else if (b != 0) {
                                trimmedBytes.add(Byte.valueOf(b));
                                foundNonZero = true;
                            }
                        }

                        byte[] trimmedArray = CollectionFunctions.h0(trimmedBytes);
                        // The cursor advances by the encoded length, not the trimmed length, so
                        // any leading zero bytes are still stepped over in the input.
                        state.e += length;

                        if (trimmedArray.length <= 32) {
                            // Example: content 00 80 followed by 31 more bytes is trimmed to 32
                            // bytes starting with 80 and returned without padding. Content 05
                            // becomes 31 zeros followed by 05.
                            return ByteArrayHelpers.V(new byte[32 - trimmedArray.length], trimmedArray);
                        }
                        MethodCallHandler.throwIllegalArgumentMessage("Invalid device signature.");
                        return null;
                    }
                }
                MethodCallHandler.throwIllegalArgumentMessage("Invalid device signature.");
                return null;
            }
        }

        MethodCallHandler.throwIllegalArgumentMessage("Invalid device signature.");
        return null;
    }

    public static String buildOauthUrl(String endpoint, JSONObject config) {
        // tenant defaults to common. endpoint is appended under the v2.0 OAuth path, so token
        // yields the token endpoint that fetchAuthToken posts to.
        String tenant = config.optString("tenant", "common");
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://login.microsoftonline.com/");
        urlBuilder.append(tenant);
        urlBuilder.append("/oauth2/v2.0/");
        urlBuilder.append(endpoint);
        return urlBuilder.toString();
    }

    public static String workspaceFilePath(Context context, String id) throws IOException {
        // Example: personal gives workspaces/personal.bin. The id is checked first, then the
        // directory is created when it is missing.
        if (!isValidBusinessId(id)) {
            MethodCallHandler.throwIllegalArgumentMessage("Invalid workspace identifier.");
            return null;
        } else {
            File workspacesDir = new File(context.getFilesDir(), "workspaces");
            if (!workspacesDir.isDirectory() && !workspacesDir.mkdirs()) {
                MethodCallHandler.throwIllegalArgumentMessage("Cannot create local workspace storage.");
                return null;
            } else {
                // Both checks compare canonical paths. The workspaces directory must resolve
                // directly under filesDir, and the file must resolve directly inside that
                // directory, so an entry that resolves elsewhere, for instance through a link, is
                // refused.
                File parentDir = workspacesDir.getCanonicalFile().getParentFile();
                File filesDir = context.getFilesDir().getCanonicalFile();
                if (!Equality.areEqual(parentDir, filesDir)) {
                    MethodCallHandler.throwIllegalArgumentMessage("Invalid workspace directory.");
                    return null;
                } else {
                    File canonicalFile = new File(workspacesDir, id.concat(".bin")).getCanonicalFile();
                    File canonicalParent = workspacesDir.getCanonicalFile();
                    if (!Equality.areEqual(canonicalFile.getParentFile(), canonicalParent)) {
                        MethodCallHandler.throwIllegalArgumentMessage("Invalid workspace file.");
                        return null;
                    } else {
                        // The result is relative to filesDir; readWorkspace, saveWorkspace and
                        // deleteWorkspaceFiles pass it on or resolve it against filesDir.
                        return StringFormat.concat("workspaces/", canonicalFile.getName());
                    }
                }
            }
        }
    }

    public static void parseXmlDocument(String document, Setup_calleridKt.DebouncedSave debouncedSave, Function2 startTag, FrameHandler endTag, FrameHandler text) {
        try {
            // 66 = CASE_INSENSITIVE | UNICODE_CASE
            Pattern dtdPattern = Pattern.compile("<!\\s*(DOCTYPE|ENTITY)", 66);
            dtdPattern.getClass();

            // The text is scanned before any parsing. A DOCTYPE or ENTITY declaration in any
            // letter case, even with whitespace after <!, refuses the whole document.
            if (dtdPattern.matcher(document).find()) {
                MethodCallHandler.throwIllegalArgumentMessage("unsafe_document_xml");
                return;
            }

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(false);

            XMLReader reader = factory.newSAXParser().getXMLReader();

            // Each external-entity feature is turned off separately, and failures are ignored, so
            // a parser lacking one feature still runs. The ExternalEntityBlocker resolver is set
            // in every case.
            String[] features = {"http://xml.org/sax/features/external-general-entities",
                    "http://xml.org/sax/features/external-parameter-entities"};
            for (String feature : (List<String>) ListFactory.j(features)) {
                try {
                    reader.setFeature(feature, false);
                } catch (Throwable ignored) {}
            }

            reader.setEntityResolver(new ExternalEntityBlocker());

            IntBox name = new IntBox();
            IntBox index = new IntBox();
            // The three callbacks reach the parse through XmlDocumentHandler, together with two
            // fresh IntBox objects and debouncedSave.
            XmlDocumentHandler handler = new XmlDocumentHandler(name, index, debouncedSave, startTag, endTag, text);
            reader.setContentHandler(handler);

            reader.parse(new InputSource(new StringReader(document)));

            // Cancellation is checked once more after the parse, so a cancel during the final
            // stretch of a document still stops the caller.
            debouncedSave.throwIfCancelled();
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public List C(ComponentRegistrar container) {
        // Order is preserved. Components whose field a is null pass through unchanged. The others
        // are rebuilt with every field copied except the factory position, which holds a
        // TracedFactory made from the name and the original component.
        ArrayList result = new ArrayList<>();

        for (RegistrarComponent component : (List<RegistrarComponent>) container.getComponents()) {
            String className = component.a;

            if (className != null) {
                TracedFactory tracedFactory = new TracedFactory(className, component, 0);
                component = new RegistrarComponent(
                    className,
                    component.b,
                    component.c,
                    component.d,
                    component.e,
                    tracedFactory,
                    component.g
                );
            }

            result.add(component);
        }

        return result;
    }

    public synchronized JSONObject loadPurchaseIntents(Context context) {
        context.getClass();
        Object loadResult;
        try {
            LocalDataStore store = LocalDataStore.instance;
            Context app = context.getApplicationContext();
            // Purchase intents use a StorageContext of kind 0, unlike consent's kind 1. Any
            // failure, whether in reading, decrypting or JSON parsing, is captured as
            // ResultFailure and becomes an empty object.
            String encryptedContent = store.readEncrypted(new StorageContext(context, app, 0), "play-purchase-intents.bin");
            String content = encryptedContent == null ? "{}" : encryptedContent;
            loadResult = new JSONObject(content);
        } catch (Throwable t) {
            loadResult = new ResultFailure(t);
        }

        JSONObject empty = new JSONObject();
        return (JSONObject) (loadResult instanceof ResultFailure ? empty : loadResult);
    }

    public synchronized String readWorkspace(Context context, String businessId) throws IOException {
        context.getClass();
        String content = LocalDataStore.instance.readEncrypted(context, workspaceFilePath(context, businessId));

        if (content != null) {
            byte[] contentBytes = content.getBytes(Utf8Charset.a);
            contentBytes.getClass();
            // 31457280 bytes is 30 MiB, counted after encoding. A missing file gives null rather
            // than an error.
            if (contentBytes.length > 31457280) {
                throw new IllegalArgumentException("This workspace exceeds the local size limit.");
            }
        } else {
            content = null;
        }

        return content;
    }

    /**
     * A null userId deletes the whole file; otherwise only entries whose userId passes Equality.areEqual are
     * dropped. A failed load gives an empty object, which the write below then stores.
     */
    public synchronized void removeUserPurchaseIntents(Context context, String userId) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        context.getClass();

        if (userId == null) {
            new AtomicFile(new File(context.getNoBackupFilesDir(), "play-purchase-intents.bin")).delete();
            return;
        }

        JSONObject intents = loadPurchaseIntents(context);

        Iterator<String> keysIterator = intents.keys();
        keysIterator.getClass();

        // Keys are copied into a list before any removal, so the object is never changed while its
        // key iterator is live.
        Iterable keys = SequenceHelpers.R(SequenceHelpers.P(keysIterator));

        ArrayList toRemove = new ArrayList<>();
        for (Object keyObj : keys) {
            JSONObject entry = intents.optJSONObject((String) keyObj);
            if (Equality.areEqual(entry != null ? entry.optString("userId") : null, userId)) {
                toRemove.add(keyObj);
            }
        }

        int size = toRemove.size();
        int i = 0;
        while (i < size) {
            Object key = toRemove.get(i);
            i++;
            intents.remove((String) key);
        }

        LocalDataStore store = LocalDataStore.instance;
        Context app = context.getApplicationContext();
        StorageContext storageContext = new StorageContext(context, app, 0);
        String jsonStr = intents.toString();
        jsonStr.getClass();

        store.writeEncrypted(storageContext, jsonStr, "play-purchase-intents.bin");
    }

    public synchronized void deleteWorkspaceFiles(Context context, String businessId) throws IOException {
        String path = workspaceFilePath(context, businessId);
        // Each of the three names is resolved to a canonical path and must sit directly in
        // workspaces. Example: personal gives personal.bin, personal.bin.bak and personal.bin.new.
        // Missing files are skipped, and the first file that cannot be deleted throws, leaving the
        // later names in place.
        String[] extensions = {"", ".bak", ".new"};

        for (String ext : (List<String>) ListFactory.j(extensions)) {
            File canonicalFile = new File(context.getFilesDir(), path + ext).getCanonicalFile();

            File canonicalDir = new File(context.getFilesDir(), "workspaces").getCanonicalFile();

            if (!Equality.areEqual(canonicalFile.getParentFile(), canonicalDir)) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            if (canonicalFile.exists() && !canonicalFile.delete()) {
                throw new IllegalArgumentException("Could not remove the local business cache.");
            }
        }
    }

    public void verifyBackupOwner(Context context, BackupScope scope) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {

        scope.getClass();
        // The scope is recomputed from the stored bundle. A change of active business or of the
        // BackupFingerprint result since the backup was opened makes the equals comparison fail.
        if (currentBackupScope(context).equals(scope)) {
            return;
        }
        MethodCallHandler.throwIllegalArgumentMessage("The account or business changed. Open the backup again.");
    }

    public synchronized Map updateMarketingConsent(MainActivity activity, Map consentData) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {

        // Validation runs first, so a map with an extra key or a different version changes
        // nothing.
        if (!isValidMarketingConsent(consentData)) {
            throw new IllegalArgumentException("Review the current feature measurement choice before saving.");
        }

        // Only a TRUE enabled value turns consent on; isValidMarketingConsent has already required
        // a Boolean there.
        boolean enabled = Equality.areEqual(consentData.get("enabled"), Boolean.TRUE);

        if (enabled) {
            AssistantRuntime assistantRuntime = AssistantRuntime.INSTANCE;
            // Enabling requires AssistantRuntime.isReady(), while withdrawal skips this check.
            if (!AssistantRuntime.isReady()) {
                throw new IllegalArgumentException("Open privacy settings to allow feature measurement.");
            }
        }

        saveMarketingConsent(activity, enabled);

        // The map is reloaded from storage after saving, so the returned and emitted values show
        // what was stored rather than what was requested.
        Map newConsent = loadMarketingConsent(activity);
        AssistantRuntime assistantRuntime = AssistantRuntime.INSTANCE;
        AssistantRuntime.emit2("marketingConsentChanged", newConsent);

        return newConsent;
    }

    public synchronized Map loadMarketingConsent(Context context) {
        Object loadResult;
        try {
            LocalDataStore store = LocalDataStore.instance;
            Context app = context.getApplicationContext();
            String encryptedContent = store.readEncrypted(new StorageContext(context, app, 1), "marketing-consent.bin");
            String content = encryptedContent == null ? "{}" : encryptedContent;
            loadResult = new JSONObject(content);
        } catch (Throwable t) {
            loadResult = new ResultFailure(t);
        }

        JSONObject empty = new JSONObject();
        JSONObject consentData = (JSONObject) (loadResult instanceof ResultFailure ? empty : loadResult);

        String version = "2026-10-31.1";
        // Example: a stored record with enabled true but an older version string, or with
        // updatedAt 0, reads back as enabled false.
        Boolean enabled = Equality.areEqual(consentData.opt("enabled"), Boolean.TRUE)
                && Equality.areEqual(consentData.optString("version"), version)
                && consentData.opt("updatedAt") instanceof Number
                && consentData.optLong("updatedAt") > 0L;

        ObjectPair enabledPair = new ObjectPair("enabled", enabled);
        ObjectPair consentVersionPair = new ObjectPair("consentVersion", version);

        long updatedAt = consentData.optLong("updatedAt");
        // updatedAt is reported as null when it is missing or not positive.
        Long updatedAtValue = updatedAt <= 0L ? null : Long.valueOf(updatedAt);
        ObjectPair updatedAtPair = new ObjectPair("updatedAt", updatedAtValue);

        ObjectPair scopePair = new ObjectPair("scope", "installation");

        return MapHelpers.l(enabledPair, consentVersionPair, updatedAtPair, scopePair);
    }

    public synchronized String fetchAuthToken(Context context, String provider, DefaultOptions cancellationScope) throws Exception {
        // Cancellation is checked before any lookup, so a scope that is already cancelled does no
        // work.
        cancellationScope.throwIfCancelled();

        int hash = provider.hashCode();
        switch (hash) {
            case 98466462: {
                if (!provider.equals("gmail")) break;

                String account = CredentialStore.instance.getCredential(context, "gmail.account");
                if (account == null) {
                    throw new IllegalStateException("Connect Gmail in Connections first.");
                }

                // The token request runs with notifyAuthFailure false and no callback or handler,
                // so the result is taken only from the future below.
                AccountManagerFuture<Bundle> future = AccountManager.get(context)
                        .getAuthToken(new Account(account, "com.google"),
                        "oauth2:https://www.googleapis.com/auth/gmail.send", new Bundle(), false, null, null);
                CancellationHandle awaiter;
                try {
                    // The future is handed to the cancellation scope inside a DeferredTask. If
                    // that registration throws, the future is cancelled here before the exception
                    // is rethrown.
                    awaiter = cancellationScope.onCancel(new DeferredTask(3, future));
                } catch (Exception e) {
                    future.cancel(true);
                    throw e;
                }

                Bundle result;
                try {
                    // The wait is bounded at 30 seconds, and cancellation is checked again once it
                    // returns. The registration is released through StringFormat.release on every
                    // exit.
                    Bundle fetched = future.getResult(30L, TimeUnit.SECONDS);
                    cancellationScope.throwIfCancelled();
                    result = fetched;
                } finally {
                    StringFormat.release(awaiter);
                }

                String token = result.getString("authtoken");
                if (token != null) {
                    // A token for which TextFunctions.E holds is handled like a missing one.
                    if (TextFunctions.E(token)) {
                        token = null;
                    }
                    if (token != null) {
                        return token;
                    }
                }

                throw new IllegalStateException("Gmail needs your attention. Reconnect Gmail in Connections before trying again.");
            }
            case 1934780818: {
                if (!provider.equals("whatsapp")) break;

                // WhatsApp uses its stored token as it is, with no expiry check.
                String token = CredentialStore.instance.getCredential(context, "whatsapp.token");
                if (token == null) {
                    throw new IllegalStateException("Configure WhatsApp Business Platform in Connections first.");
                }
                return token;
            }
            case -1106239763: {
                if (!provider.equals("outlook")) break;

                CredentialStore store = CredentialStore.instance;
                String accessToken = store.getCredential(context, "outlook.access");
                String expiresStr = store.getCredential(context, "outlook.expires");
                Long parsedExpiry;
                long expires;
                // A missing expiry, or one for which LongParser.toLongOrNull gives null, counts as 0 and forces a
                // refresh.
                if (expiresStr != null && (parsedExpiry = LongParser.toLongOrNull(expiresStr)) != null) {
                    expires = parsedExpiry;
                } else {
                    expires = 0L;
                }

                // Refresh when the token is missing or expires within two minutes
                if (accessToken == null || TextFunctions.E(accessToken) || expires <= System.currentTimeMillis() + 120000L) {
                    // Example: an expiry at now plus 100000 ms falls inside the 120000 ms margin,
                    // so the token is refreshed. An expiry ten minutes away returns the stored
                    // token.
                    JSONObject config = readJsonConfig(context, "outlook.config");

                    String refreshToken = store.getCredential(context, "outlook.refresh");
                    if (refreshToken == null) {
                        throw new IllegalStateException("Sign in to Outlook in Connections first.");
                    }

                    Set allowedHosts = HttpRequests.ALLOWED_HOSTS;
                    String oauthUrl = buildOauthUrl("token", config);

                    ObjectPair[] formParams = new ObjectPair[4];
                    formParams[0] = new ObjectPair("grant_type", "refresh_token");

                    // getString throws JSONException when the config has no clientId, before any
                    // request is sent.
                    String clientId = config.getString("clientId");
                    formParams[1] = new ObjectPair("client_id", clientId);

                    formParams[2] = new ObjectPair("refresh_token", refreshToken);

                    formParams[3] = new ObjectPair("scope",
                            "offline_access https://graph.microsoft.com/Mail.Send https://graph.microsoft.com/User.Read");

                    HttpResponse response = HttpRequests.postForm(oauthUrl, MapHelpers.l(formParams), cancellationScope);

                    // Any status other than 200 is reported as expired or revoked, and the stored
                    // tokens are left unchanged.
                    if (response.statusCode != 200) {
                        throw new IllegalArgumentException("Outlook access expired or was revoked. Sign in again in Connections.");
                    }

                    JSONObject tokenResponse = response.json();
                    // The new tokens are stored before returning, including a new refresh token
                    // when the response carries one. The returned token is read from the same
                    // response.
                    storeOutlookTokens(context, tokenResponse);

                    accessToken = tokenResponse.getString("access_token");
                    accessToken.getClass();
                }

                return accessToken;
            }
            default:
                break;
        }

        throw new IllegalStateException("Choose Gmail, Outlook or WhatsApp Business Platform.");
    }

    @Override
    public byte[] a(byte[] bytes, int offset, int length) {
        // Copies length bytes starting at offset. Example: offset 2 and length 3 copy indices 2, 3
        // and 4.
        return Arrays.copyOfRange(bytes, offset, length + offset);
    }

    @Override
    public ByteBuffer b(Object message) {
        if (message == null) {
            return null;
        }
        // A string is sent as a JSON-quoted literal and any other value as its toString text, both
        // encoded through Utf8Codec.c. A null message produces no buffer.
        Object unwrapped = bp0.l(message);
        if (unwrapped instanceof String) {
            Utf8Codec codec = Utf8Codec.f;
            String jsonEncoded = JSONObject.quote((String) unwrapped);
            codec.getClass();
            return Utf8Codec.c(jsonEncoded);
        }
        Utf8Codec codec = Utf8Codec.f;
        String jsonString = unwrapped.toString();
        codec.getClass();
        return Utf8Codec.c(jsonString);
    }

    @Override
    public void c(ByteBuffer buffer, BinaryReply reply) {
        Utf8Codec.f.getClass();
        Utf8Codec.a(buffer);
    }

    public synchronized void saveWorkspace(Context context, String businessId, String content) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        context.getClass();
        businessId.getClass();
        // The limit is 30 MiB after encoding. LocalDataStore.parseBackup(content) runs before the
        // write, so a throw there stops the save, and workspaceFilePath checks the id before the
        // file is written.
        byte[] contentBytes = content.getBytes(Utf8Charset.a);
        contentBytes.getClass();
        if (contentBytes.length > 31457280) {
            throw new IllegalArgumentException("This workspace exceeds the 30 MB local size limit.");
        }
        LocalDataStore store = LocalDataStore.instance;
        LocalDataStore.parseBackup(content);
        store.writeEncrypted(context, content, workspaceFilePath(context, businessId));
    }

    @Override
    public void d(ArgumentRecord call, MethodCallResult result) {
        // Answers every call with result.c(null) without reading the call.
        result.c(null);
    }

    /**
     * Only kind 11 resolves the Executor keyed by LightweightScope; every other kind uses the one keyed by BackgroundScope.
     */
    @Override
    public Object e(QualifiedComponentContainer container) {
        switch (kind) {
            case 11: {
                Object executorObj = container.f(new QualifiedKey(LightweightScope.class, Executor.class));
                executorObj.getClass();
                Executor executor = (Executor) executorObj;
                return new WrappedExecutor(executor);
            }
            default: {
                Object executorObj = container.f(new QualifiedKey(BackgroundScope.class, Executor.class));
                executorObj.getClass();
                Executor executor = (Executor) executorObj;
                return new WrappedExecutor(executor);
            }
        }
    }

    @Override
    public Object f(ByteBuffer buffer) {
        if (buffer == null) {
            // The buffer must hold exactly one JSON value, so trailing content such as 1 2 is
            // refused. A JSONException becomes an IllegalArgumentException with the JSONException
            // as cause.
            return null;
        }
        try {
            Utf8Codec.f.getClass();
            String decoded = Utf8Codec.a(buffer);
            JSONTokener tokener = new JSONTokener(decoded);
            Object value = tokener.nextValue();
            if (tokener.more()) {
                throw new IllegalArgumentException("Invalid JSON");
            }
            return value;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    /**
     * Refusals come in order: ChannelUtils.hasSessionAccessNotice() true, no workspace match, a pending
     * account removal, then a team workspace without role admin or for which
     * isAccountRemovalPending is true. The fingerprint is computed only after all pass.
     */
    public BackupScope currentBackupScope(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String storedContent = LocalDataStore.instance.readEncrypted(context, "crm.bin");
        String content = storedContent == null ? "{}" : storedContent;
        JSONObject bundle = new JSONObject(content);
        if (!ChannelUtils.hasSessionAccessNotice()) {
            if (ChannelUtils.isCloudWorkspaceMatch(bundle)) {
                JSONObject settings = bundle.optJSONObject("settings");
                if (settings != null) {
                    String pendingAccount = settings.optString("accountRemovalPending");
                    pendingAccount.getClass();
                    if (!TextFunctions.E(pendingAccount)) {
                        MethodCallHandler.throwIllegalArgumentMessage("Finish removing the deleted account's local data before exporting or restoring.");
                        return null;
                    }
                    if (settings.has("cloudWorkspace") && !settings.isNull("cloudWorkspace")) {
                        JSONObject cloudWorkspace = settings.optJSONObject("cloudWorkspace");
                        if (cloudWorkspace == null || !Equality.areEqual(cloudWorkspace.optString("role"), "admin")
                                || isAccountRemovalPending(this, bundle)) {
                            MethodCallHandler.throwIllegalArgumentMessage("Team backups and restore require an administrator with current online access. Reconnect and verify your team access first.");
                            return null;
                        }
                    }
                }
                // The scope pairs the active business id with a fingerprint of the same bundle,
                // and verifyBackupOwner later compares it.
                String activeBusinessId = getActiveBusinessId(bundle);
                BackupFingerprint fingerprintSource = BackupFingerprint.INSTANCE;
                String fingerprint = BackupFingerprint.compute(context, bundle);
                return new BackupScope(activeBusinessId, fingerprint);
            }
            MethodCallHandler.throwIllegalArgumentMessage("Switch to the account that owns this business before exporting or restoring.");
            return null;
        }
        MethodCallHandler.throwIllegalArgumentMessage("Review your account recovery status or updated policies before exporting or restoring.");
        return null;
    }

    /**
     * Maps business id to workspace text for each regular file that passes KotlinTextUtils.endsWith with ".bin" and
     * whose stem passes isValidBusinessId; with no directory the result is SharedEmptyMap.e. One workspace
     * over the size limit fails the whole call.
     */
    public synchronized Map loadWorkspaces(Context context) throws IOException {
        context.getClass();
        File[] files = new File(context.getFilesDir(), "workspaces").listFiles();
        Map result;
        if (files != null) {
            ArrayList workspaceFiles = new ArrayList<>();
            int index = 0;
            for (File file : files) {
                if (file.isFile()) {
                    String name = file.getName();
                    name.getClass();
                    if (KotlinTextUtils.endsWith(name, ".bin", false)) {
                        String fileName = file.getName();
                        fileName.getClass();
                        if (isValidBusinessId(TextFunctions.H(fileName, ".bin"))) {
                            workspaceFiles.add(file);
                        }
                    }
                }
            }
            int capacity = MapHelpers.k(CollectionSizeHint.P(workspaceFiles));
            // Capacity comes from MapHelpers.k of the file count and is at least 16.
            int initialCapacity = capacity < 16 ? 16 : capacity;
            result = new LinkedHashMap<>(initialCapacity);
            int size = workspaceFiles.size();
            while (index < size) {
                Object entry = workspaceFiles.get(index);
                index++;
                String fileName = ((File) entry).getName();
                fileName.getClass();
                String businessId = TextFunctions.H(fileName, ".bin");
                // Each file is read through KIND_9.readWorkspace, whose monitor is taken while
                // this instance's monitor is held. A file that disappears between listing and
                // reading gives {}.
                String content = KIND_9.readWorkspace(context, businessId);
                if (content == null) {
                    content = "{}";
                }
                result.put(businessId, content);
            }
        } else {
            result = SharedEmptyMap.e;
        }
        return result;
    }

    public boolean canEditWorkspace(JSONObject bundle) {
        // A pending removal refuses first, then capacityReadOnly does. Local businesses without
        // cloudWorkspace may edit. Example: an admin may edit, while a member may edit only with
        // scope own or edit, so a member with scope view is refused.
        if (isAccountRemovalPending(this, bundle)) return false;
        JSONObject settings = bundle.optJSONObject("settings");
        if (settings == null) return true;
        JSONObject workspace = settings.optJSONObject("cloudWorkspace");
        if (workspace == null) return true;
        if (workspace.optBoolean("capacityReadOnly", false)) return false;
        if (Equality.areEqual(workspace.optString("role"), "admin")) return true;
        return Equality.areEqual(workspace.optString("role"), "member") && ListFactory.j(new String[]{"own", "edit"}).contains(workspace.optString("scope"));
    }

    /**
     * A null setupKey cancels any pending setup; otherwise setupKey must pass Equality.areEqual against the
     * element CollectionFunctions.X takes at index 1 from TextFunctions.J(pendingSetupKey, '|', 2). On a match
     * setupGeneration rises by 1 and the three pending fields are cleared together.
     */
    public void cancelPendingSetup(String setupKey) {
        Iterable pendingResults;
        synchronized (this) {
            boolean matches = true;
            if (setupKey != null) {
                String savedKey = pendingSetupKey;
                String savedSetupId;
                if (savedKey != null) {
                    CredentialStore store = CredentialStore.instance;
                    savedSetupId = (String) CollectionFunctions.X(1, TextFunctions.J(savedKey, new char[]{'|'}, 2));
                } else {
                    savedSetupId = null;
                }
                matches = Equality.areEqual(savedSetupId, setupKey);
            }
            if (!matches) {
                pendingResults = SharedEmptyList.e;
            } else {
                setupGeneration += 1L;
                MethodChannelResult[] results = {pendingSetupPrimary, pendingSetupSecondary};
                ArrayList activeResults = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    MethodChannelResult result = results[i];
                    if (result != null) {
                        activeResults.add(result);
                    }
                }
                pendingResults = CollectionFunctions.j0(CollectionFunctions.m0(activeResults));
                pendingSetupPrimary = null;
                pendingSetupSecondary = null;
                pendingSetupKey = null;
            }
        }
        // Replies go out after the synchronized block, so the result callbacks never run while
        // this monitor is held. Each reply carries the cancelled error code.
        for (MethodChannelResult result : (Iterable<MethodChannelResult>) pendingResults) {
            result.b("cancelled", "Account setup was cancelled because local data was reset or removed.", null);
        }
    }

    public synchronized void disconnectProvider(Context context, String kind) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Any kind outside the three names is refused before anything is removed.
        List allowed = ListFactory.j(new String[]{"gmail", "outlook", "whatsapp"});
        if (!allowed.contains(kind)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        List suffixes;
        // Gmail drops only its account name; Outlook drops its access, refresh, expiry and device
        // entries; WhatsApp drops its token and config.
        if (kind.equals("gmail")) {
            suffixes = ListFactory.i("account");
        } else if (kind.equals("outlook")) {
            suffixes = ListFactory.j(new String[]{"access", "refresh", "expires", "device"});
        } else {
            suffixes = ListFactory.j(new String[]{"token", "config"});
        }

        for (Iterator iterator = suffixes.iterator(); iterator.hasNext();) {
            String suffix = (String) iterator.next();
            CredentialStore.instance.removeCredential(context, kind + "." + suffix);
        }

        CredentialStore store = CredentialStore.instance;
        String generationKey = kind + ".generation";
        // A fresh random UUID is stored under kind.generation on every disconnect, so the stored
        // value changes with each one.
        String generation = UUID.randomUUID().toString();
        generation.getClass();
        store.putCredential(context, generationKey, generation);
    }

    public synchronized KeyStore.PrivateKeyEntry getOrCreateKeyPair(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // ks.load(null) readies the AndroidKeyStore. An alias that holds no private key entry,
            // or no entry at all, leads to generation below.
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry(alias, null);
            KeyStore.PrivateKeyEntry privateEntry;
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                privateEntry = (KeyStore.PrivateKeyEntry) entry;
            } else {
                privateEntry = null;
            }

            if (privateEntry != null) {
                return privateEntry;
            }

            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
            // 12 = PURPOSE_SIGN | PURPOSE_VERIFY
            generator.initialize(new KeyGenParameterSpec.Builder(alias, 12)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests("SHA-256")
                    .build());
            // The generated pair is not used directly; the entry is read back from the key store
            // under the alias and returned.
            generator.generateKeyPair();
            KeyStore.Entry newEntry = ks.getEntry(alias, null);
            newEntry.getClass();
            return (KeyStore.PrivateKeyEntry) newEntry;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public synchronized void resetProviderConnection(Context context, String kind, String accountName) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        accountName.getClass();
        // For Gmail the third argument goes to invalidateAuthToken as the cached token to forget.
        // For Outlook the access token and expiry are removed while the refresh token stays, so
        // the next fetchAuthToken refreshes. Other kinds change nothing.
        if (kind.equals("gmail")) {
            AccountManager.get(context).invalidateAuthToken("com.google", accountName);
        }

        if (kind.equals("outlook")) {
            CredentialStore cs = CredentialStore.instance;
            cs.removeCredential(context, "outlook.access");
            cs.removeCredential(context, "outlook.expires");
        }
    }

    public synchronized List listBusinesses(Context context) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        context.getClass();
        // loadCloudIdentities may first add the current session as an identity. Each key is then
        // mapped by IdentityEntryMapper together with the active user id.
        JSONObject identities = loadCloudIdentities(context);
        String activeUserId = getCloudUserId(context);
        Iterator<String> iterator = identities.keys();
        iterator.getClass();
        ValueSequence keysSequence = SequenceHelpers.P(iterator);
        IdentityEntryMapper mapper = new IdentityEntryMapper(identities, activeUserId, 3);
        return SequenceHelpers.R(new TransformingSequence(keysSequence, mapper));
    }

    /** The signed-in cloud user id, or "device"; the same as getCloudUserId. */
    public static String currentUserId(Context context) {
        return getCloudUserId(context);
    }

    /** Same as getCloudUserId. */
    public static String activeAccountId(Context context) {
        return getCloudUserId(context);
    }

    /** The active business id of a CRM bundle; the same as getActiveBusinessId. */
    public static String activeBusinessId(JSONObject bundle) {
        return getActiveBusinessId(bundle);
    }

    /** Same as getActiveBusinessId. */
    public static String activeWorkspaceId(JSONObject bundle) {
        return getActiveBusinessId(bundle);
    }

    /** Same as getActiveBusinessId. */
    public static String workspaceId(JSONObject bundle) {
        return getActiveBusinessId(bundle);
    }

    /** Same as getActiveBusinessId. */
    public static String workspaceOf(JSONObject bundle) {
        return getActiveBusinessId(bundle);
    }

    /** Checks and applies the bundle's active business; the same as setActiveBusiness. */
    public static void applyActiveBusiness(Context context, String bundleJson) {
        setActiveBusiness(context, bundleJson);
    }

    /** Same as setActiveBusiness, for the stored crm.bin text. */
    public static void applyStoredState(Context context, String bundleJson) {
        setActiveBusiness(context, bundleJson);
    }

    /** Same as setActiveBusiness, for the stored crm.bin text. */
    public static void saveAccountSnapshot(Context context, String bundleJson) {
        setActiveBusiness(context, bundleJson);
    }

    /** The delivery connection status {gmail, outlook, whatsapp}; the same as buildConnectionStatus. */
    public static Map describeDevice(Context context) {
        return buildConnectionStatus(context);
    }

    /** A JWK coordinate; the same as encodeDeviceKey. */
    public static String encodeCoordinate(BigInteger coordinate) {
        return encodeDeviceKey(coordinate);
    }

    /** The Microsoft identity endpoint for the configured tenant; the same as buildOauthUrl. */
    public static String outlookEndpoint(String endpoint, JSONObject config) {
        return buildOauthUrl(endpoint, config);
    }

    /** A stored JSON credential, {} when absent; the same as readJsonConfig. */
    public static JSONObject readJson(Context context, String key) {
        return readJsonConfig(context, key);
    }

    /** Same as storeOutlookTokens. */
    public static void saveOutlookTokens(Context context, JSONObject tokens) throws JSONException {
        storeOutlookTokens(context, tokens);
    }

    /** Same as startPhoneStateListening. */
    public static void startCallStateMonitoring(Context context) {
        startPhoneStateListening(context);
    }

    /** True while the bundle's business may not be used; the same as isAccountRemovalPending. */
    public static boolean hasForeignWorkspace(CloudAccountManager manager, JSONObject bundle) {
        return isAccountRemovalPending(manager, bundle);
    }

    /** Business id to cached workspace text; the same as loadWorkspaces. */
    public Map readBusinessCaches(Context context) throws IOException {
        return loadWorkspaces(context);
    }

    /** Same as saveWorkspace. */
    public void writeBusinessCache(Context context, String businessId, String content) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        saveWorkspace(context, businessId, content);
    }

    /** Cancels the pending account setup of businessId, or any one for null; the same as cancelPendingSetup. */
    public void clearSetup(String businessId) {
        cancelPendingSetup(businessId);
    }

    /**
     * Forgets the stored purchase intents of userId, or all of them for null (device reset); the
     * same as removeUserPurchaseIntents.
     */
    public void saveSession(Context context, String userId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        removeUserPurchaseIntents(context, userId);
    }

    /**
     * After a 401 with token: drops only that token (the Outlook refresh token stays); the same as
     * the three-argument resetProviderConnection.
     */
    public void disconnectProvider(Context context, String provider, String token) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        resetProviderConnection(context, provider, token);
    }

    /** Removes all stored credentials of provider; the same as the two-argument disconnectProvider. */
    public void resetProviderConnection(Context context, String provider) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        disconnectProvider(context, provider);
    }
}
