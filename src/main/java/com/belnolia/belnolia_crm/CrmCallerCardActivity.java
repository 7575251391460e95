/*
 * Shows a caller card for one client of the active workspace, over the lock screen. onCreate reads
 * the encrypted crm.bin store, then checks three things: no account removal is pending, showing
 * when locked is enabled, and the intent's workspaceId matches the active business. It then looks
 * up the client by clientId and a saved draft by draftId, creating a preview draft when none
 * matches. Any failed check or exception ends in finish(). onResume reapplies the privacy settings
 * from a fresh read of crm.bin.
 */
package com.belnolia.belnolia_crm;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CallerCardController;
import unnamed.CallerCardHelper;
import unnamed.CallerScreenHelper;
import unnamed.CloudAccountManager;
import unnamed.CollectionUtils;
import unnamed.Equality;
import unnamed.FollowUpReminders;
import unnamed.IntRange;
import unnamed.IntRangeIterator;
import unnamed.LocalDataStore;
import unnamed.OverlayState;
import unnamed.RangeUtils;

public final class CrmCallerCardActivity extends Activity {
	@Override
	public void onCreate(final Bundle bundle) {
		final FollowUpReminders draftStore = FollowUpReminders.KIND_4;
		final CloudAccountManager accountManager = CloudAccountManager.INSTANCE;
		super.onCreate(bundle);
		try {
			final String readEncrypted = LocalDataStore.instance.readEncrypted(this, "crm.bin");
			// A missing store is parsed as an empty JSON object rather than failing here.
			final JSONObject jsonObject = new JSONObject((readEncrypted != null) ? readEncrypted : "{}");
			if (CloudAccountManager.isAccountRemovalPending(accountManager, jsonObject) == false) {
				if (CallerCardHelper.isShowWhenLocked(jsonObject) != false) {
					if (CloudAccountManager.getActiveBusinessId(jsonObject).equals(getIntent().getStringExtra("workspaceId")) == false) {
						throw new IllegalArgumentException("Failed requirement.");
					}
					FollowUpReminders.CLOUD_CLIENT.deleteObject(this,
							CloudAccountManager.getActiveBusinessId(jsonObject));
					final JSONArray optJSONArray = jsonObject.optJSONArray("clients");
					if (optJSONArray == null) {
						throw new IllegalStateException("No clients");
					}
					// The range 0 until length covers indexes 0 to length-1, so every element of
					// "clients" is copied into the list.
					final IntRange range = RangeUtils.until(0, optJSONArray.length());
					final ArrayList<JSONObject> list = new ArrayList<JSONObject>(
							CollectionUtils.collectionSize(range));
					final Iterator<Integer> iterator = (Iterator<Integer>) range.iterator();
					while (((IntRangeIterator) iterator).hasNext) {
						list.add(optJSONArray.getJSONObject(((IntRangeIterator) iterator).nextInt()));
					}
					// The single client with the requested id; none when absent or ambiguous
					final int size = list.size();
					boolean found = false;
					int index = 0;
					JSONObject match = null;
					// Trace: with ids [a, b, a] and clientId a, the first a sets found, and the
					// second a falls through to match = null. With [a, b], reaching the end breaks
					// with the first a kept.
					while (true) {
						if (index < size) {
							final JSONObject candidate = list.get(index);
							index++;
							if (!Equality.areEqual(candidate.optString("id"),
									this.getIntent().getStringExtra("clientId"))) {
								continue;
							}
							if (!found) {
								found = true;
								match = candidate;
								continue;
							}
						} else if (found) {
							break;
						}
						match = null;
						break;
					}
					final JSONObject jsonObject4 = match;
					if (jsonObject4 == null) {
						throw new IllegalStateException("Client unavailable");
					}
					final ArrayList drafts = draftStore.readJsonArray(this, "caller-drafts.bin");
					final Iterator drafts2 = drafts.iterator();
					JSONObject jsonObject5 = null;
					while (drafts2.hasNext()) {
						final JSONObject next = (JSONObject) drafts2.next();
						// A draft is used only if its id, workspace and client all match. A
						// draftId from another workspace or client therefore yields a new preview
						// draft.
						if (Equality.areEqual(next.optString("id"), this.getIntent().getStringExtra("draftId"))
								&& Equality.areEqual(next.optString("workspaceId"),
										CloudAccountManager.getActiveBusinessId(jsonObject))
								&& Equality.areEqual(next.optString("clientId"), jsonObject4.optString("id"))) {
							jsonObject5 = next;
							break;
						}
					}
					final JSONObject jsonObject6 = jsonObject5;
					final JSONObject jsonObject7 = (jsonObject6 != null) ? jsonObject6
							: FollowUpReminders.createCallDraft(
									"preview", CloudAccountManager.getActiveBusinessId(jsonObject), jsonObject4);
					// Before API 27, window flags take the place of the two Activity methods.
					if (Build.VERSION.SDK_INT >= 27) {
						CallerScreenHelper.showOverLockScreen(this);
						CallerScreenHelper.turnScreenOn(this);
					} else {
						// Show when locked and turn the screen on
						this.getWindow().addFlags(2621440);
					}
					// Touching outside the card does not close it.
					this.setFinishOnTouchOutside(false);
					final Window window = this.getWindow();
					// Screenshots stay allowed when settings or its allowScreenshots key is
					// absent.
					final JSONObject settings = jsonObject.optJSONObject("settings");
					// Secure window flag blocks screenshots
					if (settings != null && settings.optBoolean("allowScreenshots", true) == false) {
						window.addFlags(8192);
					} else {
						window.clearFlags(8192);
					}
					CallerCardController.show(this, jsonObject, jsonObject4, jsonObject7, this);
					return;
				}
			}
			// Reached when an account removal is pending or showing when locked is off; the catch
			// turns it into finish().
			throw new IllegalArgumentException("Failed requirement.");
		} catch (Exception e) {
			this.finish();
		}
	}

	@Override
	public void onDestroy() {
		OverlayState activeCard2 = CallerCardController.activeCard;
		if (activeCard2 != null) {
			// A card owned by another activity instance is left open and untouched.
			if (activeCard2.activity != this) {
				activeCard2 = null;
			}
			if (activeCard2 != null) {
				activeCard2.activity = null;
				activeCard2.container = null;
				CallerCardController.closeCard();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			final LocalDataStore localStorage = LocalDataStore.instance;
			CallerCardController.refreshPrivacy(localStorage.readEncrypted(this, "crm.bin"));
		} catch (Exception e) {
			this.finish();
		}
	}
}
