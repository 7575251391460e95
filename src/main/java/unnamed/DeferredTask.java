/*
 * Runs one deferred action chosen by kind on the single captured target: finishing or cancelling
 * platform objects, ending a live call, or building a signed device token from a challenge. Kinds
 * 1 to 4 return the unit marker, the sign-in branch returns null, the token branch returns the
 * token or null, and the default returns the target itself as an Exception. Any throwable from a
 * branch is rethrown with its original type and without a checked declaration.
 */
package unnamed;

import android.accounts.AccountManagerFuture;
import android.content.BroadcastReceiver;
import android.util.Base64;

import com.belnolia.belnolia_crm.CrmLiveCallService;
import com.belnolia.belnolia_crm.MainActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.nio.charset.Charset;
import java.security.Signature;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class DeferredTask implements Action {
    public final int kind;
    public final Object target;

    public DeferredTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object run() {
        try {
            Object obj = this.target;
            UnitValue unit = UnitValue.INSTANCE;
            String str = null;
            switch (this.kind) {
                case 0:
                    ((SignInHubActivity) obj).reportFullyDrawn();
                    return null;
                case 1:
                    BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) obj;
                    pendingResult.finish();
                    return unit;
                case 2:
                    CrmLiveCallService crmLiveCallService = (CrmLiveCallService) obj;
                    Object obj2 = CrmLiveCallService.lock;
                    crmLiveCallService.endCall("userStopped");
                    return unit;
                case 3:
                    ((AccountManagerFuture) obj).cancel(true);
                    return unit;
                case 4:
                    ((HttpsURLConnection) obj).disconnect();
                    return unit;
                case 5:
                    ArgumentMap accountIds = (ArgumentMap) obj;
                    DeviceKeyStore keyStore = DeviceKeyStore.instance;
                    String argOrDefault = MainActivity.argOrDefault(accountIds, "challenge", "");
                    // Only 20 to 512 characters from the URL-safe Base64 alphabet pass, so a
                    // 19-character challenge is rejected before the key store is touched.
                    Pattern compile = Pattern.compile("[A-Za-z0-9_-]{20,512}");
                    if (!compile.matcher(argOrDefault).matches()) {
                        Dialogs.error("The cloud device challenge is invalid. Start sign-in again.");
                        return null;
                    }
                    // JWT times are whole seconds; exp is 120 seconds after iat, so iat 1000 gives
                    // exp 1120.
                    long currentTimeMillis = System.currentTimeMillis() / 1000;
                    String jSONObject = new JSONObject().put("alg", "ES256").put("typ", "JWT").toString();
                    Charset charset = TextCharsets.encoding;
                    byte[] bytes = jSONObject.getBytes(charset);
                    // Flags 11 combine URL_SAFE, NO_WRAP and NO_PADDING, giving the unpadded
                    // base64url form each JWT segment uses.
                    String encodeToString = Base64.encodeToString(bytes, 11);
                    String jSONObject2 = new JSONObject().put("aud", "https://app.example").put("nonce", argOrDefault).put("purpose", "device-issuance").put("iat", currentTimeMillis).put("exp", 120 + currentTimeMillis).toString();
                    byte[] bytes2 = jSONObject2.getBytes(charset);
                    String encodeToString2 = Base64.encodeToString(bytes2, 11);
                    String str2 = encodeToString + '.' + encodeToString2;
                    // The platform signer emits a DER-encoded ECDSA signature, while an ES256
                    // token carries the two integers joined, so the output is unpacked below.
                    Signature instance = Signature.getInstance("SHA256withECDSA");
                    instance.initSign(keyStore.getKeyEntry("crm.circle.cloud.device.v1").getPrivateKey());
                    byte[] bytes3 = str2.getBytes(TextCharsets.signingEncoding);
                    instance.update(bytes3);
                    byte[] sign = instance.sign();
                    int length = sign.length;
                    // The signature must be a DER SEQUENCE whose length byte covers the rest of the array.
                    if (8 <= length && length < 73 && sign[0] == 48 && (sign[1] & 255) == sign.length - 2) {
                        IntCursor cursor = new IntCursor();
                        // Position 2 skips the sequence tag and its one-byte length, so a 70-byte
                        // signature passes the check above only when sign[1] is 68; both integer
                        // reads share this cursor.
                        cursor.position = 2;
                        byte[] rawSignature = Hex.concat(DeviceKeyStore.readDerInteger(cursor, sign), DeviceKeyStore.readDerInteger(cursor, sign));
                        // Any byte left over after the two integers makes the signature invalid
                        // and leaves str null.
                        if (cursor.position == sign.length) {
                            // The third segment is the joined integers in the same unpadded
                            // base64url form as the header and payload.
                            str = str2 + '.' + Base64.encodeToString(rawSignature, 11);
                        } else {
                            Dialogs.error("Invalid device signature.");
                        }
                    } else {
                        Dialogs.error("Unsupported device signature.");
                    }
                    return str;
                default:
                    return (Exception) obj;
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op, so a checked exception escapes unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
