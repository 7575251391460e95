/*
 * Exercises passkey creation and use through the channel, with options passed as JSON strings and
 * binary fields in the answers encoded as base64url. The first test creates a credential and
 * checks its client data and key. It then adds a second credential for the same relying party,
 * signs in with only the first allowed, and verifies the signature with the returned public key.
 * The other tests check the refusals for a relying party with no credential and for empty options,
 * each carrying an error code and a numbered message.
 */
package com.belnolia.belnolia_crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

public class PasskeyJobsTest extends ChannelHarness {
    /**
     * Options for relying party crm.example offering only alg -7; the second credential is made by
     * replacing the user id and name in this text.
     */
    static final String CREATE = "{\"challenge\":\"Y3JlYXRl\",\"rp\":{\"id\":\"crm.example\",\"name\":\"CRM\"},"
            + "\"user\":{\"id\":\"dXNlcg\",\"name\":\"ana\"},\"pubKeyCredParams\":[{\"type\":\"public-key\",\"alg\":-7}]}";

    /**
     * Fields in these answers are base64url, and Java's URL decoder also accepts them without
     * padding.
     */
    static byte[] decode(JSONObject json, String key) throws Exception {
        return Base64.getUrlDecoder().decode(json.getString(key));
    }

    @Test
    public void createdPasskeySignsInForItsRelyingParty() throws Exception {
        JSONObject created = new JSONObject((String) call("createPasskey", "options", CREATE));
        JSONObject registration = created.getJSONObject("response");
        assertEquals("Y3JlYXRl", new JSONObject(new String(decode(registration, "clientDataJSON"))).getString("challenge"));
        // Loaded into X509EncodedKeySpec below, so it is an encoded public key whose last 32 bytes
        // are compared with the attestation's tail.
        byte[] publicKey = decode(registration, "publicKey");
        byte[] attestation = decode(registration, "attestationObject");
        // The COSE key closes the attestation object with the key's y coordinate.
        assertArrayEquals(Arrays.copyOfRange(publicKey, publicKey.length - 32, publicKey.length),
                Arrays.copyOfRange(attestation, attestation.length - 32, attestation.length));

        // Ben's passkey is newer, but the sign-in allows only Ana's.
        call("createPasskey", "options", CREATE.replace("dXNlcg", "YmVu").replace("ana", "ben"));
        // allowCredentials names only the first credential, so the newer one for the same relying
        // party must be passed over.
        JSONObject assertion = new JSONObject((String) call("usePasskey", "options", "{\"challenge\":\"dXNl\",\"rpId\":\"crm.example\","
                + "\"allowCredentials\":[{\"type\":\"public-key\",\"id\":\"" + created.getString("id") + "\"}]}"));
        assertEquals(created.getString("id"), assertion.getString("id"));
        JSONObject response = assertion.getJSONObject("response");
        assertEquals("dXNlcg", response.getString("userHandle"));
        // The signature covers authenticatorData followed by the SHA-256 of clientDataJSON, which
        // is why both go to the verifier in this order.
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKey)));
        verifier.update(decode(response, "authenticatorData"));
        verifier.update(MessageDigest.getInstance("SHA-256").digest(decode(response, "clientDataJSON")));
        assertTrue(verifier.verify(decode(response, "signature")));
    }

    @Test
    public void otherRelyingPartyHasNoCredentials() {
        call("createPasskey", "options", CREATE);
        // No allowCredentials is given here, so any credential for other.example would do, and
        // none exists.
        ChannelError none = error("usePasskey", "options", "{\"challenge\":\"dXNl\",\"rpId\":\"other.example\"}");
        assertEquals("GET_NO_CREDENTIALS", none.code);
        assertEquals("13: No passkey is saved for this relying party.", none.getMessage());
    }

    @Test
    public void emptyOptionsAreRefused() {
        ChannelError refused = error("createPasskey", "options", "");
        assertEquals("CREATE_UNKNOWN", refused.code);
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("10: Bad request"));
    }
}
