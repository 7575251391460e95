/*
 * Runs one of six small jobs chosen by kind, casting subject and argument to whatever that kind
 * needs. Kinds 0 and 1 pass the argument to a channel reply, and kind 2 forwards a method call to
 * the assistant's native channel. Kind 3 reads a stored generation credential, and kind 4 stores a
 * Gmail account with a new generation. Any other kind imports the documents named by an Intent.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belnolia.belnolia_crm.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class MultiTask implements Task {

    public final int kind;

    public final Object subject;

    public final Object argument;

    public MultiTask(Object subject, int kind, Object argument) {
        this.kind = kind;
        this.subject = subject;
        this.argument = argument;
    }

    @Override
    public final Object run() {
        int i = kind;
        ArrayList result = null;
        Unit unit = Unit.INSTANCE;
        Object argument = this.argument;
        Object subject = this.subject;
        switch (i) {
            case 0:
                ((ChannelReplyResult) subject).deliver(argument);
                return unit;
            case 1:
                ((ChannelReplyResult) subject).deliver((Map) argument);
                return unit;
            case 2: {
                String str = (String) subject;
                Map arguments = (Map) argument;
                LiveVoiceCallProxy liveVoiceCallProxy = AssistantRuntime.nativeChannel;
                // With no native channel set, the call is dropped and unit is still returned.
                if (liveVoiceCallProxy != null) {
                    liveVoiceCallProxy.invokeMethod(str, arguments, null);
                }
                return unit;
            }
            case 3: {
                Context context = (Context) subject;
                String prefix = (String) argument;
                context.getClass();
                String passphrase = CredentialStore.instance.getCredential(context, prefix.concat(".generation"));
                // A missing credential becomes the empty string, so callers never get null; for
                // prefix "gmail" the key read is "gmail.generation", the key kind 4 writes.
                return passphrase == null ? "" : passphrase;
            }
            case 4: {
                MainActivity mainActivity2 = (MainActivity) subject;
                String email = (String) argument;
                CredentialStore credentialStore = CredentialStore.instance;
                credentialStore.putCredential(mainActivity2, "gmail.account", email);
                // Each stored account gets a fresh random UUID as its generation, replacing any
                // earlier value.
                String generation = UUID.randomUUID().toString();
                generation.getClass();
                credentialStore.putCredential(mainActivity2, "gmail.generation", generation);
                return CloudAccountManager.buildConnectionStatus(mainActivity2);
            }
            default: {
                Intent intent = (Intent) subject;
                MainActivity mainActivity = (MainActivity) argument;
                int requestCode = MainActivity.IMPORT_REQUEST_CODE;
                ArrayList uris = new ArrayList<>();
                ClipData clipData = intent.getClipData();
                // Multi-select results arrive as ClipData; each item's URI must be non-null, or
                // getClass throws.
                if (clipData != null) {
                    int itemCount = clipData.getItemCount();
                    for (int index = 0; index < itemCount; index++) {
                        Uri uri = clipData.getItemAt(index).getUri();
                        uri.getClass();
                        uris.add(uri);
                    }
                }
                // The single getData URI is used only when the clip data gave none.
                if (uris.isEmpty()) {
                    Uri data = intent.getData();
                    if (data != null) {
                        uris.add(data);
                    }
                }
                // The limit is checked before duplicates are removed, so 101 copies of one URI are
                // rejected even though only one file would be imported.
                if (uris.size() <= 100) {
                    result = new ArrayList<>();
                    try {
                        // Converting to a set and back drops repeated URIs, so each document is
                        // imported once.
                        Iterator iterator = CollectionUtils.toList(CollectionUtils.toMutableSet(uris)).iterator();
                        while (iterator.hasNext()) {
                            result.add(mainActivity.importDocument((Uri) iterator.next()));
                        }
                    } catch (Exception ex) {
                        // Remove the files already imported before the failure.
                        for (Object entry : result) {
                            BackupUtils backupUtils = BackupUtils.instance;
                            // Each result entry is a map whose path key names the stored library
                            // file; a missing path throws NullPointerException during cleanup.
                            Object path = ((Map) entry).get("path");
                            path.getClass();
                            BackupUtils.libraryFile(mainActivity, (String) path).delete();
                        }
                        // The original exception is rethrown after cleanup, so the caller sees the
                        // import failure rather than a partial list.
                        throw ex;
                    }
                } else {
                    MethodCallHandler.throwIllegalArgumentMessage("Please import no more than 100 files at a time.");
                }
                return result;
            }
        }
    }
}
