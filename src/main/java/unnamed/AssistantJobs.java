/*
 * Keeps an encrypted ledger that authorizes assistant jobs and their stored attachments, and moves
 * each job through states such as approved, scheduled, due, active, interrupted, needsAttention,
 * cancelled and finished. Nearly every entry point loads the ledger with loadLedger, checks the
 * request against the installation nonce, signed-in account, active business and a per-business
 * epoch, changes the JSON in memory and writes it back with saveLedger. Most instance methods are
 * synchronized so ledger read-modify-write cycles do not interleave; prepareAudio locks only
 * around ledger access, so decoding runs unlocked and is checked again afterwards. Alarms, the
 * runtime's job set and temporary audio copies in library storage are kept in step with the ledger
 * states.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.belnolia.belnolia_crm.CrmAssistantJobReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AssistantJobs {
	/**
	 * Version written into a new ledger; loadLedger rejects any stored ledger whose version
	 * differs.
	 */
	private static final int LEDGER_VERSION = 1;
	/**
	 * Job cap. When resolveJobApproval adds a job while 200 exist, it first evicts down toward 150
	 * and then refuses if the count is still at the cap.
	 */
	private static final int MAX_JOBS = 200;
	/**
	 * Artifact count cap used by attachMedia; a new attachment needs fewer than this many existing
	 * artifacts.
	 */
	private static final int MAX_ARTIFACTS = 200;
	/**
	 * Total size cap of 256 × 1024 × 1024 = 268,435,456 bytes, summed over the size field of every
	 * artifact plus the new one.
	 */
	private static final long MAX_TOTAL_ARTIFACT_BYTES = 256L * 1024L * 1024L;

	/**
	 * Shared instance; the synchronized instance methods lock on it when called through it, and
	 * verifyAudioUnchanged locks on it explicitly.
	 */
	public static final AssistantJobs INSTANCE = new AssistantJobs();
	/** INSTANCE under the name most callers use. */
	public static final AssistantJobs instance = INSTANCE;

	// Files directories whose ledger was already recovered in this process.
	public static final LinkedHashSet<String> initializedFiles =
		new LinkedHashSet<>();

	// Identifiers end up in ledger keys, file names and intent URIs.
	public static final TextPattern ID_PATTERN = new TextPattern(
		"[A-Za-z0-9_-]{1,160}"
	);
	/** ID_PATTERN under the name some callers use. */
	public static final TextPattern idPattern = ID_PATTERN;
	/**
	 * Accepts exactly 64 lowercase hex characters; payload hashes and requested artifact hashes
	 * are checked against it, so an uppercase digest is rejected.
	 */
	public static final TextPattern SHA256_PATTERN = new TextPattern("[a-f0-9]{64}");

	/**
	 * Returns the cloud user id, or null when it is blank or the literal "device", so both cases
	 * compare equal to a record stored with a blank principalId, which readers turn back into
	 * null.
	 */
	public static String currentAccountId(Context context) {
		final var id = CloudAccountManager.getCloudUserId(context);
		if (!KotlinTextUtils.isBlank(id) && !id.equals("device")) {
			return id;
		}
		return null;
	}

	/**
	 * 32 random bytes encode to 43 characters (32 × 4 / 3 = 42.67, rounded up, with no padding),
	 * which is the length loadLedger demands of installationNonce. The URL-safe alphabet keeps the
	 * value within the characters [A-Za-z0-9_-].
	 */
	public static String generateNonce() {
		final byte[] bytes = new byte[32];
		new SecureRandom().nextBytes(bytes);
		return Base64.encodeToString(
			bytes,
			Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING
		);
	}

	/**
	 * Serializes the whole ledger and writes it encrypted over assistant-authority.bin; any change
	 * made to the JSON in memory is lost unless this runs afterwards.
	 */
	public static void saveLedger(Context context, JSONObject ledger)
		throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		LocalDataStore.INSTANCE.writeEncrypted(
			context,
			ledger.toString(),
			"assistant-authority.bin"
		);
	}

	/**
	 * Reads the encrypted CRM state, treating an absent file as an empty object. Every call also
	 * has side effects: it applies the active business and points follow-up reminders at that
	 * business, so each verification of a job reloads and re-applies the business.
	 */
	public static JSONObject loadBusinessState(Context context)
		throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var crmText = LocalDataStore.INSTANCE.readEncrypted(
			context,
			"crm.bin"
		);
		final var state = new JSONObject(crmText == null ? "{}" : crmText);
		if (
			CloudAccountManager.isAccountRemovalPending(
				CloudAccountManager.ACCOUNT_REMOVAL_KEY,
				state
			)
		) {
			// A pending account removal blocks all assistant work until the business is
			// reconnected.
			Requirements.fail(
				"Reconnect and unlock this business before running assistant work."
			);
			return null;
		}
		CloudAccountManager.applyActiveBusiness(context, state.toString());
		FollowUpReminders.INSTANCE.ensureActiveAccount(
			context,
			CloudAccountManager.getActiveBusinessId(state)
		);
		return state;
	}

	/**
	 * Non-string or blank values become null, matching how currentAccountId reports that no
	 * account is signed in.
	 */
	public static String principalIdOf(Map request) {
		final var value = request.get("principalId");
		final var principalId = value instanceof String ? (String) value : null;
		if (principalId != null && !KotlinTextUtils.isBlank(principalId)) {
			return principalId;
		}
		return null;
	}

	/**
	 * Resolves an artifact id to a file directly inside filesDir/assistant-artifacts, creating the
	 * directory on first use. ID_PATTERN already excludes slashes and dots; the canonical-path
	 * comparisons also refuse a directory that resolves outside filesDir and a file whose
	 * canonical parent is not that directory.
	 */
	public static File artifactFile(Context context, String artifactId)
		throws IOException {
		if (!ID_PATTERN.matches(artifactId)) {
			Requirements.fail("Invalid assistant artifact.");
			return null;
		}
		final var root = new File(
			context.getFilesDir(),
			"assistant-artifacts"
		).getCanonicalFile();
		// Canonical forms are compared so a link at assistant-artifacts that points elsewhere does
		// not count as a child of filesDir.
		if (
			!Equality.areEqual(root.getParentFile(), context.getFilesDir().getCanonicalFile())
		) {
			Requirements.fail("Cannot open private assistant storage.");
			return null;
		}
		if (!root.isDirectory() && !root.mkdirs()) {
			Requirements.fail("Cannot open private assistant storage.");
			return null;
		}
		// Canonicalizing the file again catches an entry that is itself a link leading out of the
		// directory.
		final var file = new File(root, artifactId).getCanonicalFile();
		if (!Equality.areEqual(file.getParentFile(), root)) {
			Requirements.fail("Invalid assistant artifact path.");
			return null;
		}
		return file;
	}

	/**
	 * Returns the ledger's job record for the request, creating one only when interactive. Checks
	 * run in order: installation nonce, account, active business, payload hash format. An existing
	 * record is returned in whatever state it holds, once its business still verifies and its hash
	 * is unchanged. A new record is only added to the in-memory ledger; the caller must save it.
	 */
	public static JSONObject resolveJobApproval(
		Context context,
		JSONObject ledger,
		Map request,
		boolean interactive
	) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		// The nonce is compared first, so requests from an earlier installation or from before a
		// device reset never reach the account or business checks.
		if (!Equality.areEqual(
				request.get("installationNonce"),
				ledger.getString("installationNonce")
			)) {
			Requirements.fail(
				"This job came from another installation or a device reset. Review it before running again."
			);
			return null;
		}
		// The key must be present even without an account: a request with principalId null maps to
		// null, which equals currentAccountId's null, whereas a request with no such key is
		// refused.
		if (
			!request.containsKey("principalId") ||
			!Equality.areEqual(principalIdOf(request), currentAccountId(context))
		) {
			Requirements.fail(
				"The signed-in account changed. Review this task in its original account."
			);
			return null;
		}
		// Loading the business also applies it as active; the request's workspaceId must equal
		// that business id.
		final var businessState = loadBusinessState(context);
		if (
			!Equality.areEqual(
				request.get("workspaceId"),
				CloudAccountManager.getActiveBusinessId(businessState)
			)
		) {
			Requirements.fail(
				"Switch to the job's original business before running it."
			);
			return null;
		}
		final var payloadHashValue = request.get("payloadHash");
		final var payloadHash = payloadHashValue instanceof String
			? (String) payloadHashValue
			: null;
		// A missing or non-string hash becomes "", so the pattern check rejects it instead of a
		// null dereference.
		final var normalizedPayloadHash = payloadHash == null ? "" : payloadHash;
		if (!SHA256_PATTERN.matches(normalizedPayloadHash)) {
			Requirements.fail("Invalid immutable job fingerprint.");
			return null;
		}
		final var id = getJobId(request);
		final var jobs = ledger.getJSONObject("jobs");
		final var existingJob = jobs.optJSONObject(id);
		if (existingJob != null) {
			verifyJobBusiness(context, ledger, existingJob);
			// Compared against the raw request value; approving a different payload needs a new
			// job id.
			if (!Equality.areEqual(existingJob.getString("payloadHash"), request.get("payloadHash"))) {
				Requirements.fail(
					"The reviewed task changed. Create a new task approval."
				);
				return null;
			}
			return existingJob;
		}
		// Creating an approval needs an interactive caller; background paths can only reuse a
		// record that already exists.
		if (!interactive) {
			Requirements.fail("Open the app to authorize this assistant task.");
			return null;
		}
		// Only a string liveCallId is checked against the runtime; any other value skips this
		// check.
		final var liveCallId = request.get("liveCallId");
		if (
			liveCallId instanceof String &&
			!AssistantRuntime.isBackgroundAllowed((String) liveCallId)
		) {
			Requirements.fail(
				"This call no longer authorizes background CRM requests."
			);
			return null;
		}
		// Eviction example: with 200 jobs, count is 200 − 150 = 50, so up to 50 jobs that no
		// retained artifact names are removed; if fewer are evictable, the second cap check below
		// refuses the new job.
		if (jobs.length() >= MAX_JOBS) {
			// Jobs still referenced by a retained artifact are never evicted.
			final var artifacts = ledger.getJSONObject("artifacts");
			final Set keepJobIds = KotlinUtils.toSet(
				new MappedSequence(
					KotlinUtils.asSequence(artifacts.keys()),
					new JsonEntryFunction(artifacts, 6)
				)
			);
			final var evictable = new DerivedSequence(
				new DerivedSequence(
					new MappedSequence(
						KotlinUtils.asSequence(jobs.keys()),
						new JsonEntryFunction(jobs, 7)
					),
					1,
					new SetMembership(1, keepJobIds)
				),
				3,
				new StatelessOperation(4)
			);
			var count = jobs.length() - 150;
			if (count < 0) {
				count = 0;
			}
			if (count < 0) {
				CheckFailures.failRequirement(
					Messages.withNumber(count, "Requested element count ", " is less than zero.")
				);
				return null;
			}
			// A count of zero yields an empty sequence; otherwise the sequence is limited to count
			// items, using the sequence's own limit when it offers one.
			final LazySequence evicted = count == 0
				? NoElementsSequence.INSTANCE
				: (Object) evictable instanceof LimitableSequence
					? ((LimitableSequence) (Object) evictable).limit(count)
					: new LimitedSequence(evictable, count);
			// The ids are collected into a list before removal so the jobs object is not changed
			// while its key sequence is still being read.
			final var evictedIds = KotlinUtils.toList(
				new MappedSequence(evicted, new StatelessFunction(8))
			).iterator();
			while (evictedIds.hasNext()) {
				jobs.remove((String) evictedIds.next());
			}
		}
		if (jobs.length() >= MAX_JOBS) {
			Requirements.fail(
				"Review or remove old assistant tasks before adding more."
			);
			return null;
		}
		final var workspaceId = CloudAccountManager.getActiveBusinessId(businessState);
		final var accountId = currentAccountId(context);
		// The record snapshots the approval's identity: principalId is stored as "" without an
		// account, and epoch and descriptor capture business access so verifyJobBusiness can
		// detect any later change.
		final var descriptor = new JSONObject()
			.put("jobId", id)
			.put("workspaceId", workspaceId)
			.put("principalId", accountId != null ? accountId : "")
			.put("payloadHash", request.get("payloadHash"))
			.put("epoch", getOrCreateEpoch(workspaceId, ledger))
			.put("descriptor", buildDescriptor(context, businessState))
			.put("createdAt", System.currentTimeMillis())
			.put("state", "approved");
		// Keyed by job id, so the next request with the same id takes the existing-record path
		// above.
		jobs.put(id, descriptor);
		return descriptor;
	}

	/**
	 * Returns false when the request names no parent, which callers treat as no background
	 * authorization. A named parent must differ from the job, come from this installation, be
	 * active in the ledger and running in the runtime, carry the same payload hash, still verify
	 * against the business, and share workspace and principal with the request; other outcomes
	 * report through Requirements.fail or CheckFailures.error.
	 */
	public static boolean validateParentJob(
		Context context,
		JSONObject ledger,
		Map request
	) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var parentIdValue = request.get("parentJobId");
		final var parentId = parentIdValue instanceof String
			? (String) parentIdValue
			: null;
		if (parentId == null) {
			return false;
		}
		if (
			parentId.equals(getJobId(request)) ||
			!Equality.areEqual(
				request.get("parentInstallationNonce"),
				ledger.getString("installationNonce")
			)
		) {
			Requirements.fail("Invalid parent task approval.");
			return false;
		}
		final var parent = ledger
			.getJSONObject("jobs")
			.optJSONObject(parentId);
		if (parent == null) {
			CheckFailures.error("The parent task is no longer authorized.");
			return false;
		}
		if (
			!Equality.areEqual(parent.optString("state"), "active") ||
			!AssistantRuntime.isRunning(parentId) ||
			!Equality.areEqual(
				request.get("parentPayloadHash"),
				parent.getString("payloadHash")
			)
		) {
			Requirements.fail("The parent task is not actively authorized.");
			return false;
		}
		verifyJobBusiness(context, ledger, parent);
		// The parent's stored "" principal is turned into null before comparing, mirroring
		// principalIdOf's handling of the child request.
		if (Equality.areEqual(request.get("workspaceId"), parent.getString("workspaceId"))) {
			final var principalId = principalIdOf(request);
			final var parentPrincipalId = parent.optString("principalId");
			if (
				Equality.areEqual(
					principalId,
					!KotlinTextUtils.isBlank(parentPrincipalId) ? parentPrincipalId : null
				)
			) {
				return true;
			}
		}
		Requirements.fail(
			"Scheduled child tasks must remain in their parent's account and business."
		);
		return false;
	}

	/**
	 * Cancels by rebuilding the PendingIntent from buildDueIntent; matching relies on the
	 * identical action, component and per-job data URI.
	 */
	public static void cancelJobAlarm(Context context, String id) {
		context
			.getSystemService(AlarmManager.class)
			.cancel(buildDueIntent(context, id));
	}

	// The business is reloaded and compared to the approved descriptor before
	// any work for the job continues.
	public static JSONObject verifyJobBusiness(
		Context context,
		JSONObject ledger,
		JSONObject job
	) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		// Works for both job and artifact records, since both store workspaceId, principalId,
		// epoch and descriptor. Checks run in order: active business id, account, then epoch and
		// descriptor together; on success it returns the freshly loaded business state.
		final var businessState = loadBusinessState(context);
		final var workspaceId = job.getString("workspaceId");
		if (Equality.areEqual(workspaceId, CloudAccountManager.getActiveBusinessId(businessState))) {
			final var principalId = job.optString("principalId");
			if (
				Equality.areEqual(
					KotlinTextUtils.isBlank(principalId) ? null : principalId,
					currentAccountId(context)
				)
			) {
				// The stored epoch stops matching after resetWorkspace or resetDevice replaces or
				// clears the business epoch, and the descriptor stops matching when the business
				// id, account, access epoch, role or scope changes.
				if (
					Equality.areEqual(
						job.getString("epoch"),
						getOrCreateEpoch(workspaceId, ledger)
					) &&
					Equality.areEqual(
						job.getString("descriptor"),
						buildDescriptor(context, businessState)
					)
				) {
					return businessState;
				}
				Requirements.fail(
					"Business access changed. Review this task again."
				);
				return null;
			}
		}
		Requirements.fail(
			"This job belongs to another active business or account."
		);
		return null;
	}

	/**
	 * Deletes each temporary audio copy listed on the artifact and drops it from copies. The loop
	 * walks from the last index down so removing one entry does not shift unvisited ones: for [a,
	 * b, c] it removes index 2, then 1, then 0. A name that fails the pattern stops the loop and
	 * leaves earlier entries in place.
	 */
	public static void deleteTempAudio(Context context, JSONObject artifact)
		throws JSONException {
		final var copies = artifact.optJSONArray("copies");
		if (copies == null) {
			return;
		}
		for (var index = copies.length() - 1; index >= 0; --index) {
			final var copy = copies.getString(index);
			// The pattern matches the names prepareAttachment and prepareAudio create (ai-audio-
			// plus a 36-character UUID), so only such files in library storage are deleted.
			if (
				!Pattern.compile("ai-audio-[a-f0-9-]{36}\\.(wav|m4a)").matcher(copy).matches()
			) {
				Requirements.fail("Invalid assistant temporary audio path.");
				return;
			}
			final var file = LocalDataStore.libraryFile(context, copy);
			if (file.exists() && !file.delete()) {
				Requirements.fail(
					"Could not remove a temporary assistant audio file."
				);
				return;
			}
			// Ownership is forgotten so attachMedia no longer accepts this name as a file shared
			// in the current scope.
			AudioPreparer.fileOwners.remove(copy);
			copies.remove(index);
		}
	}

	/**
	 * Removes the temporary audio copies of the artifacts the filter selects for jobId, keeping
	 * the artifacts and their stored files.
	 */
	public static void deleteJobCopies(
		Context context,
		JSONObject ledger,
		String jobId
	) throws JSONException {
		final var artifacts = ledger.getJSONObject("artifacts");
		final var matching = new DerivedSequenceIterator(
			new DerivedSequence(
				new MappedSequence(
					KotlinUtils.asSequence(artifacts.keys()),
					new JsonEntryFunction(artifacts, 3)
				),
				1,
				new StringPredicate(3, jobId)
			)
		);
		while (matching.hasNext()) {
			final var artifact = (JSONObject) matching.next();
			deleteTempAudio(context, artifact);
		}
	}

	/**
	 * Removes the artifacts the predicate selects for jobId: first their temporary copies, then
	 * the stored file, then the ledger entry. The ids are collected into a list before the loop
	 * because entries are removed from artifacts inside it. A failed file deletion stops before
	 * the entry is removed, so the record still names the file.
	 */
	public static void deleteJobAttachments(
		Context context,
		JSONObject ledger,
		String jobId
	) throws IOException, JSONException {
		final var artifacts = ledger.getJSONObject("artifacts");
		final var owned = (List<String>) KotlinUtils.toList(
			new DerivedSequence(
				KotlinUtils.asSequence(artifacts.keys()),
				1,
				new JsonFieldPredicate(artifacts, jobId, 2)
			)
		);
		for (final var artifactId : owned) {
			final var artifact = artifacts.getJSONObject(artifactId);
			deleteTempAudio(context, artifact);
			final var file = artifactFile(
				context,
				artifactId
			);
			if (file.exists() && !file.delete()) {
				Requirements.fail(
					"Could not remove a private assistant attachment. Try again."
				);
				return;
			}
			artifacts.remove(artifactId);
		}
	}

	/**
	 * Builds a JSON array string of active business id, account id, and the cloud workspace's
	 * accessEpoch, role and scope. For business b1 with no account and no cloudWorkspace it yields
	 * ["b1",null,"","",""]. Stored copies are compared for exact string equality, so any change in
	 * these values invalidates the approval.
	 */
	public static String buildDescriptor(
		Context context,
		JSONObject businessState
	) {
		final var settings = businessState.optJSONObject("settings");
		final var cloudWorkspace = settings == null
			? null
			: settings.optJSONObject("cloudWorkspace");
		final var array = new JSONArray()
			.put(CloudAccountManager.getActiveBusinessId(businessState));
		final Object accountId = currentAccountId(context);
		return array
			.put(accountId == null ? JSONObject.NULL : accountId)
			.put(
				cloudWorkspace == null
					? ""
					: cloudWorkspace.optString("accessEpoch")
			)
			.put(
				cloudWorkspace == null
					? ""
					: cloudWorkspace.optString("role")
			)
			.put(
				cloudWorkspace == null
					? ""
					: cloudWorkspace.optString("scope")
			)
			.toString();
	}

	/**
	 * Hashes the whole array in one call, so callers read files fully into memory first; the
	 * digest is joined with no separator and compared as a string against stored hashes.
	 */
	public static String sha256Hex(byte[] bytes)
		throws IOException, NoSuchAlgorithmException {
		final var digest = MessageDigest.getInstance("SHA-256").digest(bytes);
		return ArrayUtils.joinToString(digest, "", new StatelessFunction(6), 30);
	}

	/**
	 * Returns the workspace's epoch, creating and storing a fresh nonce when it is missing or
	 * blank. It changes the ledger, so a first call for a workspace needs a later saveLedger to
	 * keep the value.
	 */
	public static String getOrCreateEpoch(
		String workspaceId,
		JSONObject ledger
	) throws JSONException {
		final var epochs = ledger.getJSONObject("epochs");
		var result = epochs.optString(workspaceId);
		if (KotlinTextUtils.isBlank(result)) {
			result = generateNonce();
			epochs.put(workspaceId, result);
		}
		return result;
	}

	/**
	 * A missing or non-string jobId becomes "", which fails ID_PATTERN because the pattern needs 1
	 * to 160 characters.
	 */
	public static String getJobId(Map request) {
		final var value = request.get("jobId");
		final var jobId = value instanceof String ? (String) value : null;
		final var normalizedJobId = jobId == null ? "" : jobId;
		if (!ID_PATTERN.matches(normalizedJobId)) {
			Requirements.fail("Invalid assistant job identifier.");
			return null;
		}
		return normalizedJobId;
	}

	/**
	 * Creates a fresh ledger when none is stored, checks version and nonce length, and on the
	 * first load per files directory in this process runs a recovery pass. Checked exceptions from
	 * decryption or IO are rethrown unchanged through rethrowUnchecked, so the method declares
	 * none.
	 */
	public static JSONObject loadLedger(Context context) {
		try {
			final var text = LocalDataStore.INSTANCE.readEncrypted(
				context,
				"assistant-authority.bin"
			);
			final var ledger = text == null
				? new JSONObject()
					.put("version", LEDGER_VERSION)
					.put("installationNonce", generateNonce())
					.put("jobs", new JSONObject())
					.put("artifacts", new JSONObject())
					.put("epochs", new JSONObject())
				: new JSONObject(text);
			// 43 is the length generateNonce produces, so a nonce of any other length fails here.
			if (
				ledger.optInt("version") != LEDGER_VERSION ||
				ledger.optString("installationNonce").length() != 43
			) {
				Requirements.fail(
					"The assistant work ledger is invalid. Open the app to review it."
				);
				return null;
			}
			// The canonical path keys the recovery set so different spellings of the same
			// directory recover only once per process.
			final var key = context.getFilesDir().getCanonicalPath();
			if (initializedFiles.add(key)) {
				// Running jobs do not survive the process that started them.
				final var jobs = ledger.getJSONObject("jobs");
				for (final var iterator = KotlinUtils.asSequence(jobs.keys()).iterator(); iterator.hasNext();) {
					final var id = (String) iterator.next();
					final var job = jobs.getJSONObject(id);
					if (Equality.areEqual(job.optString("state"), "active")) {
						job.put("state", "interrupted").put("reason", "processStopped");
					}
				}
				final var artifacts = ledger.getJSONObject("artifacts");
				for (final var iterator = KotlinUtils.asSequence(artifacts.keys()).iterator(); iterator.hasNext();) {
					final var artifactId = (String) iterator.next();
					try {
						final var artifact = artifacts.getJSONObject(artifactId);
						deleteTempAudio(context, artifact);
					} catch (Exception ignored) {
						// Leftover temporary audio must not block loading the ledger.
					}
				}
				// The recovery pass always saves, which also persists a ledger created above.
				saveLedger(context, ledger);
				return ledger;
			}
			// Later loads persist a new ledger only when nothing was stored, so subsequent loads
			// reuse the saved nonce instead of generating another.
			if (text == null) {
				saveLedger(context, ledger);
			}
			return ledger;
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Confirms a saved audio artifact may be used by a running job: the job must have no stop
	 * reason, be running in the runtime and active in the ledger, and both the job and the
	 * artifact must still verify against the business. The artifact must belong to the job, match
	 * the given sha256 and have kind audio. Returns the artifact record.
	 */
	public static final JSONObject verifySavedAudio(
		String jobId,
		Context context,
		String artifactId,
		String sha256,
		JSONObject ledger
	) {
		try {
			if (
				AssistantRuntime.stopReasons.lookup(jobId) != null ||
				!AssistantRuntime.isRunning(jobId)
			) {
				Requirements.fail(
					"This task was stopped. Its audio was not submitted."
				);
				return null;
			}
			final var job = ledger
				.getJSONObject("jobs")
				.optJSONObject(jobId);
			if (job == null) {
				CheckFailures.error("This task is no longer authorized.");
				return null;
			}
			if (!Equality.areEqual(job.optString("state"), "active")) {
				Requirements.fail(
					"This task is not actively authorized."
				);
				return null;
			}
			verifyJobBusiness(context, ledger, job);
			final var artifact = ledger
				.getJSONObject("artifacts")
				.optJSONObject(artifactId);
			if (artifact == null) {
				CheckFailures.error("This saved audio is no longer available.");
				return null;
			}
			if (
				!Equality.areEqual(artifact.optString("jobId"), jobId) ||
				!Equality.areEqual(artifact.optString("sha256"), sha256) ||
				!Equality.areEqual(artifact.optString("kind"), "audio")
			) {
				Requirements.fail(
					"This saved audio does not match the active task."
				);
				return null;
			}
			verifyJobBusiness(context, ledger, artifact);
			return artifact;
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * Re-runs verifySavedAudio against a freshly loaded ledger and also requires the scope key
	 * captured before decoding, plus an input file that still exists with the recorded size. The
	 * holders carry the values prepareAudio captured under the lock.
	 */
	public static final void verifyAudioUnchanged(
		Context context,
		ObjectHolder scopeKey,
		ObjectHolder inputFile,
		LongHolder maxInputBytes,
		String jobId,
		String artifactId,
		String sha256
	) {
		synchronized (INSTANCE) {
			verifySavedAudio(
				jobId,
				context,
				artifactId,
				sha256,
				loadLedger(context)
			);
			if (
				!AudioPreparer.currentScopeKey(context).equals(scopeKey.value) ||
				!((File) inputFile.value).isFile() ||
				((File) inputFile.value).length() != maxInputBytes.value
			) {
				throw new IllegalArgumentException(
					"This audio's account, business or file changed."
				);
			}
		}
	}

	/**
	 * All jobs share request code 0; the intents stay distinct because the data URI contains the
	 * job id and intent matching compares data. FLAG_UPDATE_CURRENT refreshes the jobId extra on
	 * an existing match, and FLAG_IMMUTABLE stops holders of the PendingIntent from filling in its
	 * fields.
	 */
	public static PendingIntent buildDueIntent(Context context, String id) {
		return PendingIntent.getBroadcast(
			context,
			0,
			new Intent(context, CrmAssistantJobReceiver.class)
				.setAction("com.belnolia.belnolia_crm.ASSISTANT_DUE")
				.setData(Uri.parse("circles-job://due/".concat(id)))
				.putExtra("jobId", id),
			PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
		);
	}

	/**
	 * Hands a stored attachment to a job. The artifact must belong to the request's job, carry the
	 * same sha256 and still verify against the business, and its file must have the recorded size
	 * and hash. Images and documents come back inline as base64; anything else is copied to a new
	 * temporary audio file whose path is returned. When the runtime is not ready, the job must
	 * also be active and running.
	 */
	public final synchronized Map prepareAttachment(
		Context context,
		Map request
	) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var ledger = loadLedger(context);
		final var artifactIdValue = request.get("artifactId");
		final var artifactId = artifactIdValue instanceof String
			? (String) artifactIdValue
			: null;
		// A missing id becomes "", so the lookup finds nothing and the unavailable message is
		// thrown.
		final var normalizedArtifactId = artifactId == null ? "" : artifactId;
		final var artifact = ledger
			.getJSONObject("artifacts")
			.optJSONObject(
				normalizedArtifactId
			);
		if (artifact == null) {
			throw new IllegalStateException(
				"This assistant attachment is no longer available."
			);
		}
		if (
			!Equality.areEqual(artifact.getString("jobId"), getJobId(request)) ||
			!Equality.areEqual(artifact.getString("sha256"), request.get("sha256"))
		) {
			throw new IllegalArgumentException(
				"The assistant attachment does not match this job."
			);
		}
		verifyJobBusiness(context, ledger, artifact);
		if (!AssistantRuntime.isReady()) {
			final var activeJob =
				ledger.getJSONObject("jobs").optJSONObject(getJobId(request));
			if (
				!Equality.areEqual(
					activeJob != null ? activeJob.optString("state") : null,
					"active"
				) || !AssistantRuntime.isRunning(getJobId(request))
			) {
				throw new IllegalArgumentException("No authorized job is using this attachment.");
			}
		}
		final var file = artifactFile(
			context,
			normalizedArtifactId
		);
		if (!file.isFile() || file.length() != artifact.getLong("size")) {
			throw new IllegalArgumentException("The assistant attachment is incomplete.");
		}
		final var bytes = KotlinFiles.readBytes(file);
		if (!sha256Hex(bytes).equals(artifact.getString("sha256"))) {
			throw new IllegalArgumentException("The assistant attachment was changed.");
		}
		if (
			CollectionUtils.setOf(new String[]{"image", "document"})
				.contains(artifact.getString("kind"))
		) {
			return MapUtils.mapOf(
				new KeyValue(
					"bytesBase64",
					Base64.encodeToString(bytes, Base64.NO_WRAP)
				),
				new KeyValue("mime", artifact.getString("mime")),
				new KeyValue("size", bytes.length),
				new KeyValue("sha256", artifact.getString("sha256"))
			);
		}
		// Only the two WAV MIME types get a .wav name; every other audio type is written as .m4a,
		// and both endings match deleteTempAudio's pattern.
		final var extension =
			CollectionUtils.setOf(new String[]{"audio/wav", "audio/x-wav"})
				.contains(artifact.getString("mime"))
				? "wav"
				: "m4a";
		final var copyFile = LocalDataStore.libraryFile(
			context,
			"ai-audio-" + UUID.randomUUID() + "." + extension
		);
		var array = artifact.optJSONArray("copies");
		if (array == null) {
			array = new JSONArray();
		}
		// Listed copies whose files are gone are dropped here, so the limit of 4 counts only files
		// on disk: with three live copies a fourth is allowed, with four the request is refused.
		final var indices = RangeUtils.until(0, array.length());
		final var names = new ArrayList<String>(CollectionSizes.expectedSize(indices));
		final var indexIterator = (IndexIterator) indices.iterator();
		while (indexIterator.hasMore) {
			names.add(array.getString(indexIterator.nextInt()));
		}
		final var live = new ArrayList<String>();
		for (final var name : names) {
			if (LocalDataStore.libraryFile(context, name).exists()) {
				live.add(name);
			}
		}
		if (live.size() >= 4) {
			throw new IllegalArgumentException(
				"Finish reading the previous audio attachment before opening it again."
			);
		}
		// The copy is recorded before it is written so a later cleanup finds it.
		artifact.put(
			"copies",
			new JSONArray(ListUtils.plus(live, copyFile.getName()))
		);
		// Saving before the write means a process that dies mid-write leaves a listed name that
		// the next recovery pass deletes.
		saveLedger(context, ledger);
		try {
			KotlinFiles.writeBytes(copyFile, bytes);
			// The owner is the current scope key, which attachMedia compares before accepting this
			// name as a path.
			AudioPreparer.rememberOwner(
				copyFile.getName(),
				AudioPreparer.currentScopeKey(context)
			);
			return MapUtils.mapOf(
				new KeyValue("path", copyFile.getAbsolutePath()),
				new KeyValue("relativePath", copyFile.getName()),
				new KeyValue("mime", artifact.getString("mime")),
				new KeyValue("size", copyFile.length())
			);
		} catch (Exception e) {
			// A partial copy is deleted, but its name stays listed in copies until a later cleanup
			// drops it.
			copyFile.delete();
			throw e;
		}
	}

	/**
	 * Re-arms alarms for every scheduled job. Jobs already past dueAt, or on Android 12 (API 31)
	 * and later without exact-alarm permission, move to needsAttention instead of running late; a
	 * failing alarm call moves the job to needsAttention with alarmUnavailable. The ledger is
	 * saved every time, and listeners are notified only when a state changed.
	 */
	public final synchronized void rescheduleDueJobs(Context context)
		throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var ledger = loadLedger(context);
		final var jobs = ledger.getJSONObject("jobs");
		final var now = System.currentTimeMillis();
		var changed = false;
		for (final var iterator = KotlinUtils.asSequence(jobs.keys()).iterator(); iterator.hasNext();) {
			final var id = (String) iterator.next();
			final var job = jobs.getJSONObject(id);
			if (!Equality.areEqual(job.optString("state"), "scheduled")) {
				continue;
			}
			// A missed or no longer exact schedule needs review instead of a late run.
			if (
				job.optLong("dueAt") <= now ||
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
					!context
						.getSystemService(AlarmManager.class)
						.canScheduleExactAlarms())
			) {
				job.put("state", "needsAttention").put("reason", "missedSchedule");
				changed = true;
				continue;
			}
			// Setting the alarm with the same PendingIntent replaces any earlier alarm for the
			// job.
			try {
				context
					.getSystemService(AlarmManager.class)
					.setExactAndAllowWhileIdle(
						AlarmManager.RTC_WAKEUP,
						job.getLong("dueAt"),
						buildDueIntent(context, job.getString("jobId"))
					);
			} catch (Exception e) {
				job.put("state", "needsAttention").put("reason", "alarmUnavailable");
				changed = true;
			}
		}
		saveLedger(context, ledger);
		if (changed) {
			AssistantRuntime.emitJobsChanged(context);
		}
	}

	/**
	 * Background callers need a valid parent job. dueAt must be a number strictly in the future
	 * and at most 366 days ahead: 366 × 24 × 60 × 60 × 1000 = 31,622,400,000 ms. The approval is
	 * resolved interactively, so a new job record can be created here.
	 */
	public final synchronized Map scheduleJob(
		Context context,
		Map request,
		boolean userInitiated
	) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var ledger = loadLedger(context);
		if (
			!userInitiated && !validateParentJob(context, ledger, request)
		) {
			throw new IllegalArgumentException(
				"Open the app to approve a scheduled assistant task."
			);
		}
		final var dueAtValue = request.get("dueAt");
		final var dueAtNumber = dueAtValue instanceof Number
			? (Number) dueAtValue
			: null;
		if (dueAtNumber == null) {
			throw new IllegalStateException("Choose a scheduled date and time.");
		}
		final var dueAt = dueAtNumber.longValue();
		if (
			dueAt <= System.currentTimeMillis() ||
			dueAt - System.currentTimeMillis() > 366L * 24L * 60L * 60L * 1000L
		) {
			throw new IllegalArgumentException("Choose a time within the next year.");
		}
		if (
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
			!context
				.getSystemService(AlarmManager.class)
				.canScheduleExactAlarms()
		) {
			throw new IllegalArgumentException(
				"Enable exact reminders in Android Settings before scheduling assistant work."
			);
		}
		final var descriptor = resolveJobApproval(
			context,
			ledger,
			request,
			true
		);
		// Only approved or scheduled jobs can be scheduled; a scheduled job with the same dueAt is
		// simply re-armed.
		if (
			!CollectionUtils.setOf(new String[]{"approved", "scheduled"})
				.contains(descriptor.getString("state"))
		) {
			throw new IllegalArgumentException(
				"This task already started. Create a new scheduled task."
			);
		}
		// Moving an existing schedule needs a new approval.
		if (
			Equality.areEqual(descriptor.getString("state"), "scheduled") &&
			descriptor.getLong("dueAt") != dueAt
		) {
			throw new IllegalArgumentException(
				"The reviewed schedule changed. Create a new task approval."
			);
		}
		// The state is saved before arming so that, if arming throws, the record can be marked
		// needsAttention and saved again.
		descriptor.put("state", "scheduled").put("dueAt", dueAt);
		saveLedger(context, ledger);
		try {
			context
				.getSystemService(AlarmManager.class)
				.setExactAndAllowWhileIdle(
					AlarmManager.RTC_WAKEUP,
					descriptor.getLong("dueAt"),
					buildDueIntent(
						context,
						descriptor.getString("jobId")
					)
				);
		} catch (Exception e) {
			// A schedule without an alarm is marked for review.
			descriptor.put("state", "needsAttention").put("reason", "alarmUnavailable");
			saveLedger(context, ledger);
			throw e;
		}
		return MapUtils.mapOf(
			new KeyValue("authorized", Boolean.TRUE),
			new KeyValue("scheduled", Boolean.TRUE),
			new KeyValue("exact", Boolean.TRUE),
			new KeyValue("dueAt", dueAt)
		);
	}

	/**
	 * Marks jobs whose access no longer holds as interrupted with reason accessChanged and cancels
	 * their alarms. With an access notice, every job that passes the filter is revoked without
	 * checking its business.
	 */
	public final synchronized void revokeStaleJobs(Context context)
		throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var ledger = loadLedger(context);
		final var jobs = ledger.getJSONObject("jobs");
		final var revoked = new ArrayList<String>();
		final var accessNotice = ChannelUtils.hasSessionAccessNotice();
		final var currentPrincipalId = currentAccountId(context);
		for (final var iterator = KotlinUtils.asSequence(jobs.keys()).iterator(); iterator.hasNext();) {
			final var id = (String) iterator.next();
			final var job = jobs.getJSONObject(id);
			// Active and due jobs are always considered. Other states are considered only while the
			// stored session has an access notice, and then only approved or scheduled jobs of the current
			// principal.
			if (
				!CollectionUtils.setOf(new String[]{"active", "due"})
					.contains(job.optString("state"))
			) {
				if (!accessNotice) {
					continue;
				}
				var principalId = job.optString("principalId");
				if (KotlinTextUtils.isBlank(principalId)) {
					principalId = null;
				}
				if (
					!Equality.areEqual(principalId, currentPrincipalId) ||
					!CollectionUtils.setOf(new String[]{"approved", "scheduled"})
						.contains(job.optString("state"))
				) {
					continue;
				}
			}
			if (!accessNotice) {
				// Without an access notice only jobs whose business no longer
				// verifies are revoked.
				Object result;
				try {
					result = verifyJobBusiness(context, ledger, job);
				} catch (Throwable e) {
					// Any Throwable from verification is captured as a FailureResult, which counts
					// as a reason to revoke.
					result = new FailureResult(e);
				}
				if (!(result instanceof FailureResult)) {
					continue;
				}
			}
			cancelJobAlarm(context, id);
			job.put("state", "interrupted").put("reason", "accessChanged");
			revoked.add(id);
		}
		// The ledger is saved before the runtime drops the jobs, then saved again after their
		// temporary copies are removed from the artifacts.
		if (!revoked.isEmpty()) {
			saveLedger(context, ledger);
			AssistantRuntime.removeJobs(revoked, "accessChanged");
			for (final var id : revoked) {
				deleteJobCopies(context, ledger, id);
			}
			saveLedger(context, ledger);
		}
	}

	/**
	 * Reports only jobs the scope predicate matches for the current business id and account. The
	 * business id is read straight from crm.bin, without loadBusinessState's removal check or side
	 * effects. activeJobIds lists jobs that are both active in the ledger and running in the
	 * runtime; pendingDueJobIds lists due jobs; scheduled lists scheduled jobs with their dueAt.
	 */
	public final synchronized Map buildStatus(Context context) throws JSONException {
		final var ledger = loadLedger(context);
		final var crmText = LocalDataStore.INSTANCE.readEncrypted(
			context,
			"crm.bin"
		);
		final var businessId =
			CloudAccountManager.getActiveBusinessId(
				new JSONObject(crmText == null ? "{}" : crmText)
			);
		final var principalId = currentAccountId(context);
		final var jobObjects = ledger.getJSONObject("jobs");
		final List jobs = KotlinUtils.toList(
			new DerivedSequence(
				new MappedSequence(
					KotlinUtils.asSequence(jobObjects.keys()),
					new JsonEntryFunction(jobObjects, 5)
				),
				1,
				new ScopePredicate(0, businessId, principalId)
			)
		);
		final var installationNonce = new KeyValue(
			"installationNonce",
			ledger.getString("installationNonce")
		);
		// foreground and headless are always opposite values of AssistantRuntime.isReady.
		final var foreground = new KeyValue("foreground", AssistantRuntime.isReady());
		final var headless = new KeyValue("headless", !AssistantRuntime.isReady());
		final var activeJobs = new ArrayList<JSONObject>();
		for (final Object item : jobs) {
			final var job = (JSONObject) item;
			if (
				Equality.areEqual(job.optString("state"), "active") &&
				AssistantRuntime.isRunning(job.getString("jobId"))
			) {
				activeJobs.add(job);
			}
		}
		final var activeJobIds = new ArrayList<String>(CollectionSizes.expectedSize(activeJobs));
		for (final var job : activeJobs) {
			activeJobIds.add(job.getString("jobId"));
		}
		final var activeEntry = new KeyValue("activeJobIds", activeJobIds);
		final var dueJobs = new ArrayList<JSONObject>();
		for (final Object item : jobs) {
			if (Equality.areEqual(((JSONObject) item).optString("state"), "due")) {
				dueJobs.add((JSONObject) item);
			}
		}
		final var dueJobIds = new ArrayList<String>(CollectionSizes.expectedSize(dueJobs));
		for (final var job : dueJobs) {
			dueJobIds.add(job.getString("jobId"));
		}
		final var dueEntry = new KeyValue("pendingDueJobIds", dueJobIds);
		final var scheduledJobs = new ArrayList<JSONObject>();
		for (final Object item : jobs) {
			if (Equality.areEqual(((JSONObject) item).optString("state"), "scheduled")) {
				scheduledJobs.add((JSONObject) item);
			}
		}
		final var scheduled = new ArrayList<Map>(CollectionSizes.expectedSize(scheduledJobs));
		for (final var job : scheduledJobs) {
			scheduled.add(MapUtils.mapOf(
				new KeyValue("jobId", job.getString("jobId")),
				new KeyValue("workspaceId", businessId),
				new KeyValue("dueAt", job.getLong("dueAt"))
			));
		}
		final var scheduledEntry = new KeyValue("scheduled", scheduled);
		// Each summary's reason is "" when none is stored, since optString returns an empty string
		// for a missing key.
		final var summaries = new ArrayList<Map>(CollectionSizes.expectedSize(jobs));
		for (final Object item : jobs) {
			final var job = (JSONObject) item;
			summaries.add(MapUtils.mapOf(
				new KeyValue("jobId", job.getString("jobId")),
				new KeyValue("state", job.getString("state")),
				new KeyValue("payloadHash", job.getString("payloadHash")),
				new KeyValue("reason", job.optString("reason"))
			));
		}
		return MapUtils.mapOf(
			installationNonce,
			foreground,
			headless,
			activeEntry,
			dueEntry,
			scheduledEntry,
			new KeyValue("jobs", summaries)
		);
	}

	/** Same as buildStatus. */
	public final Map readState(Context context) throws JSONException {
		return buildStatus(context);
	}

	/**
	 * A job with a recorded stop reason cannot be started again. The approval is interactive only
	 * when the user initiated the call and the request sets authorize to true, so only that
	 * combination can create a new record.
	 */
	public final synchronized Map startJob(
		Context context,
		Map request,
		boolean userInitiated
	) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		if (AssistantRuntime.stopReasons.lookup(getJobId(request)) != null) {
			throw new IllegalArgumentException(
				"This task was stopped. Review it before creating another attempt."
			);
		}
		final var ledger = loadLedger(context);
		final var descriptor = resolveJobApproval(
			context,
			ledger,
			request,
			userInitiated && Equality.areEqual(request.get("authorize"), Boolean.TRUE)
		);
		final var id = getJobId(request);
		final var state = descriptor.getString("state");
		// This lets a resume request re-enter a job that loadLedger's recovery pass marked
		// interrupted with processStopped, provided authorize is not set and the runtime is ready.
		final var restoredRunningJob =
			Equality.areEqual(state, "interrupted") &&
			Equality.areEqual(descriptor.optString("reason"), "processStopped") &&
			Equality.areEqual(request.get("resume"), Boolean.TRUE) &&
			!Equality.areEqual(request.get("authorize"), Boolean.TRUE) &&
			AssistantRuntime.isReady();
		// Allowed starting points are approved, scheduled and due, a restored job, or an active
		// job that is still running; the last returns alreadyActive without starting again.
		if (
			!CollectionUtils.setOf(new String[]{
				"approved",
				"scheduled",
				"due"
			}).contains(state) &&
			!restoredRunningJob &&
			(!Equality.areEqual(state, "active") ||
				!AssistantRuntime.isRunning(id))
		) {
			throw new IllegalArgumentException(
				"This task already ran or was interrupted. Check saved results before creating a new task."
			);
		}
		// Background delivery may only start a due job or re-dispatch one that
		// is already running.
		if (
			!userInitiated &&
			!restoredRunningJob &&
			!Equality.areEqual(state, "due") &&
			(!Equality.areEqual(state, "active") ||
				!AssistantRuntime.isRunning(id))
		) {
			throw new IllegalArgumentException(
				"This task has no active background authorization."
			);
		}
		if (Equality.areEqual(state, "active")) {
			return MapUtils.mapOf(
				new KeyValue("authorized", Boolean.TRUE),
				new KeyValue("active", Boolean.TRUE),
				new KeyValue("alreadyActive", Boolean.TRUE)
			);
		}
		// A scheduled job started before its dueAt is refused; once due it can start directly
		// without waiting for the alarm.
		if (
			Equality.areEqual(state, "scheduled") &&
			descriptor.optLong("dueAt") > System.currentTimeMillis()
		) {
			throw new IllegalArgumentException(
				"The scheduled task is not due yet."
			);
		}
		// The alarm is cancelled and the active state saved before the runtime starts, so if the
		// process dies the next recovery pass turns the job into interrupted with processStopped.
		cancelJobAlarm(context, id);
		descriptor.put("state", "active").put("startedAt", System.currentTimeMillis()).remove("reason");
		saveLedger(context, ledger);
		try {
			AssistantRuntime.startJob(context, id);
		} catch (Exception e) {
			// A refused runtime start leaves the job interrupted with backgroundStartDenied, a
			// state startJob will not accept again.
			descriptor.put("state", "interrupted").put("reason", "backgroundStartDenied");
			saveLedger(context, ledger);
			throw e;
		}
		return MapUtils.mapOf(
			new KeyValue("authorized", Boolean.TRUE),
			new KeyValue("active", Boolean.TRUE),
			new KeyValue("alreadyActive", Boolean.FALSE)
		);
	}

	/**
	 * An unknown id is ignored. The job must still verify against the business before it is
	 * cancelled, its alarm removed, the runtime told, and its attachments deleted; the ledger is
	 * saved both before and after the deletions.
	 */
	public final synchronized void cancelJob(Context context, String jobId)
		throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var ledger = loadLedger(context);
		final var job = ledger
			.getJSONObject("jobs")
			.optJSONObject(jobId);
		if (job == null) {
			return;
		}
		verifyJobBusiness(context, ledger, job);
		cancelJobAlarm(context, jobId);
		job.put("state", "cancelled");
		saveLedger(context, ledger);
		AssistantRuntime.removeJobs(SingletonLists.of(jobId), "cancelled");
		deleteJobAttachments(context, ledger, jobId);
		saveLedger(context, ledger);
	}

	/** Same as resetDevice. */
	public final void clear(Context context) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		resetDevice(context);
	}

	/**
	 * Cancels every job's alarm, then replaces the installation nonce and empties jobs and epochs,
	 * so requests built with the old nonce fail resolveJobApproval. Artifacts survive that
	 * replacement and are removed afterwards, job by job, through deleteJobAttachments.
	 */
	public final synchronized void resetDevice(Context context)
		throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var ledger = loadLedger(context);
		// The job ids are copied to a list before jobs is replaced, so alarms and the runtime can
		// still be told about them.
		final List removed = KotlinUtils.toList(
			KotlinUtils.asSequence(ledger.getJSONObject("jobs").keys())
		);
		for (final var id : (List<String>) removed) {
			cancelJobAlarm(context, id);
		}
		ledger.put("installationNonce", generateNonce()).put("jobs", new JSONObject()).put("epochs", new JSONObject());
		saveLedger(context, ledger);
		AssistantRuntime.removeJobs(removed, "deviceReset");
		final var jobIds = (List<String>) ListUtils.toList(
			ListUtils.toLinkedSet(
				KotlinUtils.toList(
					new MappedSequence(
						KotlinUtils.asSequence(ledger.getJSONObject("artifacts").keys()),
						new JsonEntryFunction(ledger, 2)
					)
				)
			)
		);
		for (final var jobId : jobIds) {
			deleteJobAttachments(context, ledger, jobId);
		}
		saveLedger(context, ledger);
	}

	/**
	 * Alarm entry point. It acts only on a scheduled job whose dueAt has passed; other states and
	 * unknown ids are ignored. A business that no longer verifies moves the job to needsAttention
	 * with businessUnavailable. Otherwise the job becomes due and is saved before the runtime
	 * starts it, and a refused start moves it to needsAttention with backgroundStartDenied.
	 */
	public final synchronized void handleDueJob(Context context, String jobId)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var ledger = loadLedger(context);
		final var job = ledger
			.getJSONObject("jobs")
			.optJSONObject(jobId);
		if (job == null) {
			return;
		}
		if (
			Equality.areEqual(job.optString("state"), "scheduled") &&
			job.optLong("dueAt") <= System.currentTimeMillis()
		) {
			try {
				verifyJobBusiness(context, ledger, job);
			} catch (Exception e) {
				job.put("state", "needsAttention").put("reason", "businessUnavailable");
				saveLedger(context, ledger);
				AssistantRuntime.emitJobsChanged(context);
				return;
			}
			// startJob accepts a due job from a background caller, so the runtime can start it
			// without user interaction.
			job.put("state", "due");
			saveLedger(context, ledger);
			try {
				AssistantRuntime.startJob(context, jobId);
			} catch (Exception e) {
				job.put("state", "needsAttention").put("reason", "backgroundStartDenied");
				saveLedger(context, ledger);
				AssistantRuntime.emitJobsChanged(context);
			}
		}
	}

	/**
	 * A stop reason recorded by the runtime replaces the caller's reason. Only jobs still active,
	 * due or approved get a final state: finished for reason finished, cancelled for userStopped,
	 * interrupted for anything else. The runtime's pending entry is always removed and a callback
	 * queued on the main thread.
	 */
	public final synchronized void finishJob(
		Context context,
		String jobId,
		String reason
	) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		if (!ID_PATTERN.matches(jobId)) {
			throw new IllegalArgumentException("Invalid assistant job identifier.");
		}
		final var finalReason =
			AssistantRuntime.stopReasons.lookup(jobId);
		if (finalReason != null) {
			reason = finalReason;
		}
		final var ledger = loadLedger(context);
		final var job = ledger.getJSONObject("jobs").optJSONObject(jobId);
		if (
			job != null &&
			CollectionUtils.setOf(new String[]{"active", "due", "approved"})
				.contains(job.optString("state"))
		) {
			// The stored reason passes through KotlinTextUtils.truncate with a limit of 80.
			job.put(
				"state",
				reason.equals("finished")
					? "finished"
					: reason.equals("userStopped")
					? "cancelled"
					: "interrupted"
			)
				.put("reason", KotlinTextUtils.truncate(80, reason));
			saveLedger(context, ledger);
		}
		AssistantRuntime.pendingJobs.remove(jobId);
		AssistantRuntime.runOnMain(new CrmCallbackTask(1));
		// Only a user stop also clears the alarm and the stored attachments; every finish deletes
		// the temporary audio copies.
		if (reason.equals("userStopped")) {
			cancelJobAlarm(context, jobId);
			deleteJobAttachments(context, ledger, jobId);
		}
		deleteJobCopies(context, ledger, jobId);
		saveLedger(context, ledger);
	}

	/**
	 * True when at least one active or due job is running in the runtime and still verifies
	 * against the business; a failed verification moves on to the next job instead of ending the
	 * search.
	 */
	public final synchronized boolean hasRunnableJob(Context context)
		throws JSONException {
		final var ledger = loadLedger(context);
		final var jobs = ledger.getJSONObject("jobs");
		for (final var iterator = KotlinUtils.asSequence(jobs.keys()).iterator(); iterator.hasNext();) {
			final var jobId = (String) iterator.next();
			final var job = jobs.getJSONObject(jobId);
			if (
				!CollectionUtils.setOf(new String[]{"active", "due"})
					.contains(job.optString("state"))
			) {
				continue;
			}
			if (!AssistantRuntime.isRunning(jobId)) {
				continue;
			}
			// Any Throwable from verification is swallowed here so one stale job does not hide a
			// runnable one later in the ledger.
			try {
				verifyJobBusiness(context, ledger, job);
				return true;
			} catch (Throwable ignored) {
			}
		}
		return false;
	}

	/**
	 * Drops the jobs the field predicate matches for accountId, cancelling their alarms and
	 * telling the runtime. Attachments are then found by mapping the matching artifacts to job
	 * ids, deduplicated with a linked set, and each such job id is passed to deleteJobAttachments.
	 */
	public final synchronized void removeAccountJobs(
		Context context,
		String accountId
	) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var ledger = loadLedger(context);
		final var jobs = ledger.getJSONObject("jobs");
		final List ids = KotlinUtils.toList(
			new DerivedSequence(
				KotlinUtils.asSequence(jobs.keys()),
				1,
				new JsonFieldPredicate(jobs, accountId, 0)
			)
		);
		// The ids come from a materialized list, so removing entries from jobs here does not
		// disturb the key sequence.
		for (final var id : (List<String>) ids) {
			cancelJobAlarm(context, id);
			jobs.remove(id);
		}
		saveLedger(context, ledger);
		AssistantRuntime.removeJobs(ids, "accountRemoved");
		final var artifacts = ledger.getJSONObject("artifacts");
		final var owned = new DerivedSequence(
			new MappedSequence(
				KotlinUtils.asSequence(artifacts.keys()),
				new JsonEntryFunction(artifacts, 0)
			),
			1,
			new StringPredicate(0, accountId)
		);
		final var jobIds = (List<String>) ListUtils.toList(
			ListUtils.toLinkedSet(
				KotlinUtils.toList(new MappedSequence(owned, new StatelessFunction(5)))
			)
		);
		for (final var jobId : jobIds) {
			deleteJobAttachments(context, ledger, jobId);
		}
		saveLedger(context, ledger);
	}

	/**
	 * Removes the jobs the predicate selects for the workspace and gives the workspace a new
	 * epoch, so any remaining record carrying the old epoch fails verifyJobBusiness. Attachment
	 * cleanup follows the same job-id route as removeAccountJobs.
	 */
	public final synchronized void resetWorkspace(Context context, String workspaceId)
		throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		final var ledger = loadLedger(context);
		final var jobs = ledger.getJSONObject("jobs");
		final List removed = KotlinUtils.toList(
			new DerivedSequence(
				KotlinUtils.asSequence(jobs.keys()),
				1,
				new JsonFieldPredicate(jobs, workspaceId, 1)
			)
		);
		for (final var id : (List<String>) removed) {
			cancelJobAlarm(context, id);
			jobs.remove(id);
		}
		ledger.getJSONObject("epochs").put(workspaceId, generateNonce());
		saveLedger(context, ledger);
		AssistantRuntime.removeJobs(removed, "workspaceReset");
		final var artifacts = ledger.getJSONObject("artifacts");
		final var owned = new DerivedSequence(
			new MappedSequence(
				KotlinUtils.asSequence(artifacts.keys()),
				new JsonEntryFunction(artifacts, 4)
			),
			1,
			new StringPredicate(2, workspaceId)
		);
		final var jobIds = (List<String>) ListUtils.toList(
			ListUtils.toLinkedSet(
				KotlinUtils.toList(new MappedSequence(owned, new StatelessFunction(7)))
			)
		);
		for (final var jobId : jobIds) {
			deleteJobAttachments(context, ledger, jobId);
		}
		saveLedger(context, ledger);
	}

	/**
	 * Converts a saved audio attachment into a new WAV file in library storage. The request must
	 * hold exactly the keys jobId, artifactId and sha256. Ledger checks and bookkeeping run under
	 * the lock, decoding runs outside it, and everything is checked again under the lock before
	 * the result is returned; any failure deletes the output and removes it from copies.
	 */
	public final Map prepareAudio(
		Context context,
		Map request
	) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		if (
			!ListUtils.toSet(request.keySet()).equals(
				CollectionUtils.setOf(new String[]{"jobId", "artifactId", "sha256"})
			)
		) {
			Requirements.fail(
				"Use the saved job attachment to prepare this audio."
			);
			return null;
		}
		final var jobId = getJobId(request);
		final var artifactIdValue = request.get("artifactId");
		final var artifactId = artifactIdValue instanceof String
			? (String) artifactIdValue
			: null;
		final var normalizedArtifactId =
			artifactId == null ? "" : artifactId;
		final var sha256Value = request.get("sha256");
		final var sha256 = sha256Value instanceof String
			? (String) sha256Value
			: null;
		final var normalizedSha256 = sha256 == null ? "" : sha256;
		if (
			!ID_PATTERN.matches(normalizedArtifactId) ||
			!SHA256_PATTERN.matches(normalizedSha256)
		) {
			Requirements.fail("Invalid saved audio attachment.");
			return null;
		}

		// The output name is chosen before locking and matches deleteTempAudio's pattern, so a
		// file left by a dead process can be deleted by the recovery pass.
		final var output = LocalDataStore.libraryFile(
			context,
			"ai-audio-" + UUID.randomUUID() + ".wav"
		);
		// The holders let values captured under the lock reach AudioPreparationCheck and
		// verifyAudioUnchanged after the lock is released.
		final var inputFile = new ObjectHolder();
		final var maxInputBytes = new LongHolder(0);
		final var scopeKey = new ObjectHolder();
		synchronized (this) {
			final var ledger = loadLedger(context);
			final var artifact = verifySavedAudio(
				jobId,
				context,
				normalizedArtifactId,
				normalizedSha256,
				ledger
			);
			inputFile.value = artifactFile(
				context,
				normalizedArtifactId
			);
			maxInputBytes.value = artifact.getLong("size");
			// The input must exist with its recorded size, be between 1 and 9,437,184 bytes
			// inclusive, and hash to the requested sha256. The size is checked before the whole
			// file is read into memory for hashing.
			if (
				!((File) inputFile.value).isFile() ||
				((File) inputFile.value).length() != maxInputBytes.value ||
				maxInputBytes.value < 1L ||
				maxInputBytes.value >= 9437185L ||
				!sha256Hex(KotlinFiles.readBytes((File) inputFile.value)).equals(normalizedSha256)
			) {
				throw new IllegalArgumentException(
					"This saved audio is incomplete or changed."
				);
			}
			scopeKey.value = AudioPreparer.currentScopeKey(context);
			var array = artifact.optJSONArray("copies");
			if (array == null) {
				array = new JSONArray();
			}
			final var indices = RangeUtils.until(0, array.length());
			final var names = new ArrayList<String>(CollectionSizes.expectedSize(indices));
			final var indexIterator = (IndexIterator) indices.iterator();
			while (indexIterator.hasMore) {
				names.add(array.getString(indexIterator.nextInt()));
			}
			final var live = new ArrayList<String>();
			for (final var name : names) {
				if (LocalDataStore.libraryFile(context, name).exists()) {
					live.add(name);
				}
			}
			// As in prepareAttachment, four live copies is the limit, and names whose files are
			// gone are dropped when the list is rewritten.
			if (live.size() >= 4) {
				throw new IllegalArgumentException(
					"Finish preparing the previous copy of this audio first."
				);
			}
			// The output is recorded before it is written so a later cleanup finds it.
			artifact.put(
				"copies",
				new JSONArray(ListUtils.plus(live, output.getName()))
			);
			saveLedger(context, ledger);
		}
		try {
			// Decoding runs without the ledger lock so other job operations can proceed meanwhile;
			// AudioPreparationCheck receives the captured job, artifact, hash, scope and file
			// values.
			final double durationSeconds = AudioPreparer.decodeToWav(
				(File) inputFile.value,
				output,
				new AudioPreparationCheck(
					context,
					scopeKey,
					inputFile,
					maxInputBytes,
					jobId,
					normalizedArtifactId,
					normalizedSha256
				)
			);
			// After decoding, the job, artifact, scope and input file are verified again and the
			// input is re-hashed, because any of them may have changed while the lock was
			// released.
			synchronized (this) {
				verifyAudioUnchanged(
					context,
					scopeKey,
					inputFile,
					maxInputBytes,
					jobId,
					normalizedArtifactId,
					normalizedSha256
				);
				if (!sha256Hex(KotlinFiles.readBytes((File) inputFile.value)).equals(normalizedSha256)) {
					throw new IllegalArgumentException(
						"This saved audio changed during preparation."
					);
				}
				if (output.isFile()) {
					final var length = output.length();
					// The WAV output must be 45 to 6,291,456 bytes inclusive; anything else is
					// rejected and rolled back below.
					if (45L <= length && length < 6291457L) {
						AudioPreparer.rememberOwner(
							output.getName(),
							(String) scopeKey.value
						);
						// path here is the bare file name in library storage, whereas
						// prepareAttachment returns the absolute path and the name separately.
						return MapUtils.mapOf(
							new KeyValue("path", output.getName()),
							new KeyValue("mime", "audio/wav"),
							new KeyValue("size", output.length()),
							new KeyValue("durationSeconds", durationSeconds)
						);
					}
				}
				throw new IllegalArgumentException(
					"The prepared audio is empty or too large."
				);
			}
		} catch (Throwable e) {
			// Rollback deletes the output, forgets its owner, and removes only its name from
			// copies in a freshly loaded ledger, provided the artifact still belongs to the job.
			// Errors during rollback are ignored so the original failure is the one that surfaces.
			output.delete();
			AudioPreparer.fileOwners.remove(output.getName());
			try {
				synchronized (this) {
					final var rollbackLedger = loadLedger(context);
					final var rollbackArtifact = rollbackLedger
						.getJSONObject("artifacts")
						.optJSONObject(
							normalizedArtifactId
						);
					if (
						rollbackArtifact != null &&
						Equality.areEqual(
							rollbackArtifact.optString("jobId"),
							jobId
						)
					) {
						var rollbackArray =
							rollbackArtifact.optJSONArray("copies");
						if (rollbackArray == null) {
							rollbackArray = new JSONArray();
						}
						final var indices = RangeUtils.until(0, rollbackArray.length());
						final var names = new ArrayList<String>(CollectionSizes.expectedSize(indices));
						final var indexIterator = (IndexIterator) indices.iterator();
						while (indexIterator.hasMore) {
							names.add(rollbackArray.getString(indexIterator.nextInt()));
						}
						final var rollbackRetained = new ArrayList<String>();
						for (final var name : names) {
							if (!Equality.areEqual(name, output.getName())) {
								rollbackRetained.add(name);
							}
						}
						rollbackArtifact.put(
							"copies",
							new JSONArray(rollbackRetained)
						);
						saveLedger(context, rollbackLedger);
					}
				}
			} catch (Throwable ignored) {
			}
			// An OutOfMemoryError is turned into a user-facing message through CheckFailures.error
			// instead of being rethrown.
			if (!(e instanceof OutOfMemoryError)) {
				throw e;
			}
			CheckFailures.error("This audio needs too much memory. Choose a shorter recording.");
			return null;
		}
	}

	/**
	 * Stores a new attachment for a job from either inline base64 or a library file path.
	 * Background callers need a valid parent job. The request must match the active business,
	 * installation nonce and account, and AssistantAttachments checks the content against its kind
	 * and MIME type before anything is written.
	 */
	public final synchronized Map attachMedia(
		Context context,
		Map request,
		boolean userInitiated
	) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
			NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		try {
			final var ledger = loadLedger(context);
			if (
				!userInitiated && !validateParentJob(context, ledger, request)
			) {
				throw new IllegalArgumentException(
					"Open the app to attach media to an assistant task."
				);
			}
			final var jobId = getJobId(request);
			final var businessState = loadBusinessState(context);
			final var workspaceId = CloudAccountManager.getActiveBusinessId(businessState);
			if (
				!Equality.areEqual(request.get("workspaceId"), workspaceId)
			) {
				throw new IllegalArgumentException("The active business changed.");
			}
			if (
				!Equality.areEqual(
					request.get("installationNonce"),
					ledger.getString("installationNonce")
				) ||
				!request.containsKey("principalId") ||
				!Equality.areEqual(principalIdOf(request), currentAccountId(context))
			) {
				throw new IllegalArgumentException(
					"The account or installation changed. Attach this file again in its original account."
				);
			}
			final var kindValue = request.get("kind");
			final var kind = kindValue instanceof String
				? (String) kindValue
				: null;
			final var mimeValue = request.get("mime");
			final var mime = mimeValue instanceof String
				? (String) mimeValue
				: null;
			final int maxBytes = AssistantAttachments.maxSizeFor(kind, mime);
			final var encodedValue = request.get("bytesBase64");
			final var encoded = encodedValue instanceof String
				? (String) encodedValue
				: null;
			// A path is only accepted for a file shared in this scope or one
			// that belongs to the active business' media.
			final var pathValue = request.get("path");
			final var path = pathValue instanceof String
				? (String) pathValue
				: null;
			// Exactly one source is accepted: both present or both absent is refused.
			if ((encoded == null) == (path == null)) {
				throw new IllegalArgumentException(
					"Choose one assistant attachment source."
				);
			}
			byte[] bytes;
			if (encoded == null) {
				final var file = LocalDataStore.libraryFile(
					context,
					path
				);
				final var scopeKey = AudioPreparer.currentScopeKey(context);
				// A path is available when its owner, recorded by prepareAttachment or
				// prepareAudio, is the current scope key, or when a media entry of the active
				// business has the same file name.
				var available = Equality.areEqual(
					AudioPreparer.fileOwners.get(file.getName()),
					scopeKey
				);
				if (!available) {
					var media = businessState.optJSONArray("media");
					if (media == null) {
						media = new JSONArray();
					}
					final var indices = RangeUtils.until(0, media.length());
					if (!((Object) indices instanceof Collection && ((Collection) (Object) indices).isEmpty())) {
						final var indexIterator = (IndexIterator) indices.iterator();
						while (indexIterator.hasMore) {
							if (
								Equality.areEqual(
									media.getJSONObject(indexIterator.nextInt()).optString("path"),
									file.getName()
								)
							) {
								available = true;
								break;
							}
						}
					}
				}
				if (!available || !file.isFile() || file.length() > maxBytes) {
					throw new IllegalArgumentException(
						"This attachment is unavailable in the current business."
					);
				}
				bytes = KotlinFiles.readBytes(file);
			} else {
				// Base64 grows data by four thirds, so the string cap is maxBytes × 4 / 3 + 8; for
				// maxBytes 3,000,000 that is 4,000,008 characters. Oversized input is refused
				// before decoding.
				if (encoded.length() > maxBytes * 4 / 3 + 8) {
					throw new IllegalArgumentException(
						"The assistant attachment is too large."
					);
				}
				bytes = Base64.decode(encoded, Base64.DEFAULT);
			}

			AssistantAttachments.validateContent(kind, mime, bytes);
			final var artifacts = ledger.getJSONObject("artifacts");
			// The new attachment needs fewer than 200 existing artifacts and a total size,
			// existing plus new, of at most 268,435,456 bytes; otherwise control falls through to
			// the error below.
			if (artifacts.length() < MAX_ARTIFACTS) {
				long totalArtifactBytes = 0L;
				for (final var iterator = KotlinUtils.asSequence(artifacts.keys()).iterator(); iterator.hasNext();) {
					final var existingId = (String) iterator.next();
					totalArtifactBytes += artifacts
						.getJSONObject(existingId)
						.optLong("size");
				}
				if (totalArtifactBytes + bytes.length <= MAX_TOTAL_ARTIFACT_BYTES) {
					// A UUID string is 36 characters of hex digits and hyphens, so it satisfies
					// ID_PATTERN and artifactFile accepts it.
					final var artifactId = UUID.randomUUID().toString();
					final var output = artifactFile(
						context,
						artifactId
					);
					try {
						// The file is written and closed before the ledger entry is added; if
						// writing, hashing or saving throws, the file is deleted so no unrecorded
						// file remains.
						final var stream = new FileOutputStream(output);
						try {
							stream.write(bytes);
						} catch (Throwable e) {
							MapUtils.closeFinally(stream, e);
							throw e;
						}
						stream.close();
						final var sha256 = sha256Hex(bytes);
						final var descriptor = new JSONObject()
							.put("artifactId", artifactId)
							.put("jobId", jobId)
							.put("workspaceId", workspaceId);
						final var accountId = currentAccountId(context);
						// The artifact carries the same identity fields as a job record, so
						// verifyJobBusiness can check it directly.
						artifacts.put(
							artifactId,
							descriptor
								.put("principalId", accountId == null ? "" : accountId)
								.put(
									"descriptor",
									buildDescriptor(context, businessState)
								)
								.put(
									"epoch",
									getOrCreateEpoch(workspaceId, ledger)
								)
								.put("sha256", sha256)
								.put("size", bytes.length)
								.put("kind", kind)
								.put("mime", mime)
						);
						saveLedger(context, ledger);
						return MapUtils.mapOf(
							new KeyValue("artifactId", artifactId),
							new KeyValue("sha256", sha256),
							new KeyValue("size", bytes.length),
							new KeyValue("mime", mime)
						);
					} catch (Exception e) {
						output.delete();
						throw e;
					}
				}
			}
			throw new IllegalArgumentException(
				"Remove old assistant attachments before adding more."
			);
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	// Rethrows a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// At each call site T is inferred as RuntimeException, so the compiler demands no throws
		// clause while the original checked exception is thrown unchanged. The method never
		// returns; its return type only lets callers write throw rethrowUnchecked(e).
		throw (T) thrown;
	}
}
