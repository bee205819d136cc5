package stub;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's "AndroidKeyStore" JCA provider, kept in memory: a KeyStore, an RSA
 * KeyPairGenerator that takes KeyGenParameterSpec, and an RSA KeyFactory whose getKeySpec(key,
 * KeyInfo.class) reports a software key. The keys are the JDK's own RSA keys, so the JDK's
 * Signature("SHA256withRSA") signs with them.
 */
public final class AndroidKeyStoreProvider extends Provider {
    private static final long serialVersionUID = 1L;
    public static final String NAME = "AndroidKeyStore";

    /** The generated entries of this JVM's keystore, by alias. */
    private static final Map<String, KeyEntry> ENTRIES = new ConcurrentHashMap<>();

    private static final class KeyEntry {
        final KeyPair pair;
        final int purposes;
        final Date created = new Date();

        KeyEntry(KeyPair pair, int purposes) {
            this.pair = pair;
            this.purposes = purposes;
        }
    }

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for the Android keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
        put("KeyFactory.RSA", Factory.class.getName());
    }

    /**
     * Registers the provider once. A provider of that name from another class loader (an earlier
     * Robolectric sandbox) is replaced, so its android classes never meet this one's.
     */
    public static synchronized void install() {
        Provider present = Security.getProvider(NAME);
        if (present != null && present.getClass() == AndroidKeyStoreProvider.class) return;
        if (present != null) Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** Forgets every key, as a device whose keystore entry was lost. */
    public static void reset() {
        ENTRIES.clear();
    }

    /** The in-memory KeyStore: load(null), aliases, getKey(alias, null) and getCertificate(alias). */
    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyEntry entry = ENTRIES.get(alias);
            // Returns the JDK's own exportable private key, whereas the Android keystore hands out
            // a key object whose material stays inside it, so its getEncoded gives null.
            return entry == null ? null : entry.pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyEntry entry = ENTRIES.get(alias);
            // The Android keystore keeps a self-signed X.509 certificate for each generated pair;
            // this one only carries the public key and cannot be verified.
            return entry == null ? null : new PublicKeyCertificate(entry.pair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            KeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : new Date(entry.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // The Android keystore accepts imported private keys here; this stub always refuses,
            // so keys only come from the generator.
            throw new KeyStoreException("Keys are made by KeyPairGenerator.getInstance(\"RSA\", \"AndroidKeyStore\")");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are made by KeyPairGenerator.getInstance(\"RSA\", \"AndroidKeyStore\")");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            // The Android keystore does store trusted certificate entries; here none can exist,
            // which is why isCertificateEntry is always false.
            throw new KeyStoreException("Certificate entries are not supported");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyEntry> e : ENTRIES.entrySet()) {
                if (e.getValue().pair.getPublic().equals(cert.getPublicKey())) return e.getKey();
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android keystore cannot be written out");
        }

        /**
         * A non-null stream is ignored here, whereas the Android keystore throws
         * IllegalArgumentException for one.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // load(null): the entries live in memory for the whole JVM.
        }
    }

    /** RSA pairs for a KeyGenParameterSpec: its alias and key size; the pair is stored under the alias. */
    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalArgumentException("The Android keystore needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Expected a KeyGenParameterSpec, got " + params);
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("Not initialized with a KeyGenParameterSpec");
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                jdk.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = jdk.generateKeyPair();
                // Only the alias, the key size and the purposes are kept. The spec's digests,
                // paddings, validity dates and user-authentication limits are never enforced on
                // the key, unlike on a device.
                ENTRIES.put(spec.getKeystoreAlias(), new KeyEntry(pair, spec.getPurposes()));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("RSA key generation failed", e);
            }
        }
    }

    /** getKeySpec(key, KeyInfo.class) for a key of this keystore: a software-backed KeyInfo. */
    public static final class Factory extends KeyFactorySpi {
        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Not supported by the Android keystore stand-in");
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Not supported by the Android keystore stand-in");
        }

        @Override
        @SuppressWarnings("unchecked")
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpecClass) throws InvalidKeySpecException {
            if (!KeyInfo.class.equals(keySpecClass)) {
                throw new InvalidKeySpecException("Only KeyInfo is supported, not " + keySpecClass);
            }
            // The reported paddings (PKCS#1) and digests (SHA-256) stay fixed whatever the spec
            // asked for, and the security level is always software. A device reports the key's
            // real authorizations.
            for (Map.Entry<String, KeyEntry> e : ENTRIES.entrySet()) {
                KeyPair pair = e.getValue().pair;
                if (key.equals(pair.getPrivate()) || key.equals(pair.getPublic())) {
                    int keySize = ((java.security.interfaces.RSAKey) pair.getPublic()).getModulus().bitLength();
                    // The hidden KeyInfo constructor of android-all 15 (checked with javap and its
                    // getters): alias, insideSecureHardware, origin, keySize, three validity dates,
                    // purposes, encryption paddings, signature paddings, digests, block modes,
                    // user auth required, its duration and type, enforced by hardware, valid on
                    // body, unlocked device required, trusted presence, invalidated by biometrics,
                    // user confirmation, security level, remaining usage count.
                    return (T) new KeyInfo(e.getKey(), false, KeyProperties.ORIGIN_GENERATED, keySize,
                            null, null, null, e.getValue().purposes,
                            new String[0], new String[]{KeyProperties.SIGNATURE_PADDING_RSA_PKCS1},
                            new String[]{KeyProperties.DIGEST_SHA256}, new String[0],
                            false, 0, 0, false, false, false, false, false, false,
                            KeyProperties.SECURITY_LEVEL_SOFTWARE, KeyProperties.UNRESTRICTED_USAGE_COUNT);
                }
            }
            throw new InvalidKeySpecException("Not a key of this keystore");
        }

        @Override
        protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            return key;
        }
    }

    /** The alias certificate: it only carries the public key. */
    public static final class PublicKeyCertificate extends Certificate {
        private static final long serialVersionUID = 1L;
        private final PublicKey publicKey;

        public PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException("Stand-in certificate");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException("Stand-in certificate");
        }

        @Override
        public String toString() {
            return "PublicKeyCertificate(" + publicKey.getAlgorithm() + ")";
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }
}
