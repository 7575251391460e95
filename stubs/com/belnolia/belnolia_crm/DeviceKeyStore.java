// Stands in for the device's AndroidKeyStore, which Robolectric lacks.
package com.belnolia.belnolia_crm;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "AndroidKeyStore" provider: AES keys and EC key pairs generated under their
 * KeyGenParameterSpec alias are kept in memory; ciphers and signatures stay the JDK's.
 */
public final class DeviceKeyStore extends Provider {
    /** Keys by alias: a SecretKey or a KeyPair. */
    public static final Map<String, Object> KEYS = new ConcurrentHashMap<>();

    public DeviceKeyStore() {
        super("AndroidKeyStore", "1", "device keystore stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Aes.class.getName());
        put("KeyPairGenerator.EC", Ec.class.getName());
    }

    /** Installs an empty keystore in place of the previous one, as on a new device. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        KEYS.clear();
        Security.addProvider(new DeviceKeyStore());
    }

    public static final class Aes extends KeyGeneratorSpi {
        KeyGenParameterSpec spec;
        protected void engineInit(SecureRandom r) { throw new IllegalStateException("init with a KeyGenParameterSpec"); }
        protected void engineInit(AlgorithmParameterSpec p, SecureRandom r) { spec = (KeyGenParameterSpec) p; }
        protected void engineInit(int size, SecureRandom r) { throw new IllegalStateException("init with a KeyGenParameterSpec"); }
        protected SecretKey engineGenerateKey() {
            // The raw key bytes stay readable through getEncoded, whereas an AndroidKeyStore
            // secret key returns null there; only the alias and key size of the spec are used.
            byte[] raw = new byte[spec.getKeySize() / 8];
            new SecureRandom().nextBytes(raw);
            SecretKey key = new SecretKeySpec(raw, "AES");
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    public static final class Ec extends KeyPairGeneratorSpi {
        KeyGenParameterSpec spec;
        public void initialize(int size, SecureRandom r) { }
        public void initialize(AlgorithmParameterSpec p, SecureRandom r) { spec = (KeyGenParameterSpec) p; }
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("EC");
                jdk.initialize(spec.getAlgorithmParameterSpec());
                KeyPair pair = jdk.generateKeyPair();
                KEYS.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] p) {
            Object k = KEYS.get(alias);
            return k instanceof KeyPair ? ((KeyPair) k).getPrivate() : (Key) k;
        }
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[] {c};
        }
        public Certificate engineGetCertificate(String alias) {
            Object k = KEYS.get(alias);
            if (!(k instanceof KeyPair)) return null;
            PublicKey pub = ((KeyPair) k).getPublic();
            // This certificate only wraps the public key, and verify never throws for any key,
            // unlike the X.509 certificate the real keystore returns, which checks its signature.
            return new Certificate("X.509") {
                public byte[] getEncoded() { return pub.getEncoded(); }
                public void verify(PublicKey key) { }
                public void verify(PublicKey key, String sigProvider) { }
                public String toString() { return "test certificate"; }
                public PublicKey getPublicKey() { return pub; }
            };
        }
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            Object k = KEYS.get(alias);
            return k instanceof KeyPair ? new KeyStore.PrivateKeyEntry(((KeyPair) k).getPrivate(), engineGetCertificateChain(alias))
                    : k == null ? null : new KeyStore.SecretKeyEntry((SecretKey) k);
        }
        /**
         * Gives the time of this call, not the time the key was created as the real keystore does.
         */
        public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { KEYS.put(a, k); }
        public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
        public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate c) { return null; }
        /**
         * Store and load ignore their arguments, so keys live only in KEYS for the life of the
         * process, while the real keystore keeps them on the device.
         */
        public void engineStore(OutputStream s, char[] p) { }
        public void engineLoad(InputStream s, char[] p) { }
    }
}
