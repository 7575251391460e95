// Stand-in for Play services' FIDO2 service on a phone with a screen lock and a passkey provider: passkeys are kept in memory.
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FIDO2 service that ResultTransform 17 calls with an IdListParcel: code 1 creates a passkey
 * from WebAuthn creation options, code 2 signs in with request options. The person always
 * unlocks and accepts, so creation makes a P-256 key for the options' rp.id and user.id, keeps it,
 * and completes the call's task with the registration response JSON (attestation "none"); sign-in
 * completes it with an assertion signed (ES256) by the newest kept key for rpId, among those that
 * allowCredentials lists when it lists any. The status callback carries no result, so a response
 * is set on the callback's task; failures go through the callback: options that are not JSON or
 * lack challenge, rp.id, user.id or rpId as a bad request (10), no kept key for rpId (or none of
 * the allowed ones) as no credentials (13).
 */
public final class PasskeyService extends StubBase {
    public static final String DESCRIPTOR = "com.google.android.gms.fido.fido2.internal.regular.IFido2AppService";
    public static final String CALLBACK = "com.google.android.gms.common.api.internal.IStatusCallback";
    public static final PasskeyService INSTANCE = new PasskeyService();
    public static final ArrayList<Passkey> kept = new ArrayList<>();

    /** A kept passkey: its relying party, user handle, credential id and key pair. */
    public static final class Passkey {
        public String rpId;
        public String userId;
        public byte[] id;
        public KeyPair keys;
    }

    public PasskeyService() {
        super(0, DESCRIPTOR);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply) {
        if (code != 1) {
            return false;
        }
        IBinder callback = data.readStrongBinder();
        data.readInt(); // the request's present flag
        IdListParcel request = IdListParcel.CREATOR.createFromParcel(data);
        try {
            JSONObject options = new JSONObject((String) request.items.get(0));
            String response = request.code == 1 ? create(options) : use(options);
            if (response == null) {
                answer(callback, 13, "No passkey is saved for this relying party.");
            } else {
                ((TaskResultCallback) callback.queryLocalInterface(CALLBACK)).completion.source.trySetResult(response);
            }
        } catch (JSONException e) {
            answer(callback, 10, "Bad request: " + e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Sends status code and message to the call's status callback. */
    public static void answer(IBinder callback, int code, String message) {
        ParcelProxy proxy = new ParcelProxy(callback, CALLBACK);
        Parcel data = proxy.obtainParcel();
        data.writeInt(code);
        data.writeString(message);
        proxy.transact(data, 1);
    }

    /** Makes and keeps a passkey for options' rp.id and user.id; returns the registration response. */
    public static String create(JSONObject options) throws JSONException, GeneralSecurityException {
        Passkey passkey = new Passkey();
        passkey.rpId = options.getJSONObject("rp").getString("id");
        String clientData = clientData("webauthn.create", options.getString("challenge"), passkey.rpId);
        passkey.userId = options.getJSONObject("user").getString("id");
        passkey.id = new byte[16];
        new SecureRandom().nextBytes(passkey.id);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        passkey.keys = generator.generateKeyPair();
        ECPublicKey key = (ECPublicKey) passkey.keys.getPublic();
        // COSE key {kty: EC2, alg: ES256, crv: P-256, x, y}.
        ByteArrayOutputStream cose = new ByteArrayOutputStream();
        head(cose, 5, 5);
        head(cose, 0, 1); // 1: 2
        head(cose, 0, 2);
        head(cose, 0, 3); // 3: -7
        head(cose, 1, 6);
        head(cose, 1, 0); // -1: 1
        head(cose, 0, 1);
        head(cose, 1, 1); // -2: x
        bytes(cose, coordinate(key.getW().getAffineX()));
        head(cose, 1, 2); // -3: y
        bytes(cose, coordinate(key.getW().getAffineY()));
        // Flags user present, user verified, attested credential data; sign count 0; AAGUID zero.
        ByteBuffer authData = ByteBuffer.allocate(55 + passkey.id.length + cose.size());
        authData.put(sha256(passkey.rpId.getBytes(StandardCharsets.UTF_8))).put((byte) 0x45).putInt(0).put(new byte[16])
                .putShort((short) passkey.id.length).put(passkey.id).put(cose.toByteArray());
        ByteArrayOutputStream attestation = new ByteArrayOutputStream();
        head(attestation, 5, 3);
        text(attestation, "fmt");
        text(attestation, "none");
        text(attestation, "attStmt");
        head(attestation, 5, 0);
        text(attestation, "authData");
        bytes(attestation, authData.array());
        kept.add(passkey);
        JSONObject response = new JSONObject()
                .put("clientDataJSON", base64(clientData.getBytes(StandardCharsets.UTF_8)))
                .put("attestationObject", base64(attestation.toByteArray()))
                .put("authenticatorData", base64(authData.array()))
                .put("publicKey", base64(key.getEncoded()))
                .put("publicKeyAlgorithm", -7);
        return credential(passkey, response);
    }

    /**
     * Signs options' challenge with the newest passkey kept for rpId that a non-empty
     * allowCredentials lists by id (any of rpId's passkeys when the list is absent or empty); null
     * when none is kept.
     */
    public static String use(JSONObject options) throws JSONException, GeneralSecurityException {
        String rpId = options.getString("rpId");
        String clientData = clientData("webauthn.get", options.getString("challenge"), rpId);
        JSONArray allowed = options.optJSONArray("allowCredentials");
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; allowed != null && i < allowed.length(); i++) {
            ids.add(allowed.getJSONObject(i).getString("id").replace("=", ""));
        }
        Passkey passkey = null;
        for (Passkey each : kept) {
            if (each.rpId.equals(rpId) && (ids.isEmpty() || ids.contains(base64(each.id)))) {
                passkey = each;
            }
        }
        if (passkey == null) {
            return null;
        }
        // Flags user present and user verified; sign count 0.
        byte[] authData = ByteBuffer.allocate(37).put(sha256(passkey.rpId.getBytes(StandardCharsets.UTF_8))).put((byte) 0x05).putInt(0).array();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(passkey.keys.getPrivate());
        signature.update(authData);
        signature.update(sha256(clientData.getBytes(StandardCharsets.UTF_8)));
        JSONObject response = new JSONObject()
                .put("clientDataJSON", base64(clientData.getBytes(StandardCharsets.UTF_8)))
                .put("authenticatorData", base64(authData))
                .put("signature", base64(signature.sign()))
                .put("userHandle", passkey.userId);
        return credential(passkey, response);
    }

    /** The public-key credential JSON around response. */
    public static String credential(Passkey passkey, JSONObject response) throws JSONException {
        return new JSONObject()
                .put("id", base64(passkey.id))
                .put("rawId", base64(passkey.id))
                .put("type", "public-key")
                .put("authenticatorAttachment", "platform")
                .put("response", response)
                .put("clientExtensionResults", new JSONObject())
                .toString();
    }

    /** The client data JSON of a type call with challenge, from the relying party's web origin. */
    public static String clientData(String type, String challenge, String rpId) throws JSONException {
        return new JSONObject().put("type", type).put("challenge", challenge).put("origin", "https://" + rpId)
                .put("crossOrigin", false).toString();
    }

    /** Writes a CBOR head: major type and an argument below 65536. */
    public static void head(ByteArrayOutputStream out, int major, int argument) {
        if (argument < 24) {
            out.write(major << 5 | argument);
        } else if (argument < 256) {
            out.write(major << 5 | 24);
            out.write(argument);
        } else {
            out.write(major << 5 | 25);
            out.write(argument >> 8);
            out.write(argument);
        }
    }

    public static void bytes(ByteArrayOutputStream out, byte[] value) {
        head(out, 2, value.length);
        out.writeBytes(value);
    }

    public static void text(ByteArrayOutputStream out, String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        head(out, 3, utf8.length);
        out.writeBytes(utf8);
    }

    /** value as 32 unsigned big-endian bytes. */
    public static byte[] coordinate(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] fixed = new byte[32];
        int length = Math.min(raw.length, 32);
        System.arraycopy(raw, raw.length - length, fixed, 32 - length, length);
        return fixed;
    }

    public static byte[] sha256(byte[] value) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(value);
    }

    /** Base64url without padding, as WebAuthn JSON writes bytes. */
    public static String base64(byte[] value) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }
}
