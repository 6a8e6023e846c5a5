/*
 * Makes an in-memory provider whose key store and RSA generator share two static maps keyed by
 * alias: Generator fills them with a private key and a one-certificate chain, and Store reads,
 * lists and deletes entries from them. Every access to the maps locks on KEYS, so an alias's key
 * and certificate change together. install must run before the app asks for the provider, and a
 * Generator must be initialised with a parameter spec before generateKeyPair, since that is where
 * the alias comes from.
 */
package security.crypto;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in, in tests, for the platform's "AndroidKeyStore" provider, which Robolectric does not have:
 * RSA key pairs made by KeyPairGenerator("RSA", "AndroidKeyStore") under the alias of their
 * KeyGenParameterSpec, kept in memory with a self-signed certificate and read back through
 * KeyStore("AndroidKeyStore"), as KeyStoreHelper uses them.
 */
public final class AndroidKeyStoreStandIn extends Provider {

    /**
     * Static so every Store and Generator instance the provider framework creates sees the same
     * entries; insertion order is kept, so aliases are listed oldest first.
     */
    private static final Map<String, Certificate[]> CERTIFICATES = new LinkedHashMap<>();
    private static final Map<String, PrivateKey> KEYS = new LinkedHashMap<>();

    public AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore for tests");
        // The framework creates these classes by name through their public no-argument
        // constructors, so they must stay public and static.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /**
     * Installs the provider (again, for this test's class loader) with no keys.
     */
    public static void install() {
        // Clears both maps under the one lock; the old provider is removed first because
        // addProvider does nothing when a provider of the same name is already installed.
        synchronized (KEYS) {
            KEYS.clear();
            CERTIFICATES.clear();
        }
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    public static final class Store extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (KEYS) {
                return KEYS.get(alias);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            synchronized (KEYS) {
                return CERTIFICATES.get(alias);
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            // The first certificate is the key's own; chains made by generateKeyPair hold only
            // that one, self-signed.
            return chain == null ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No date is stored, so any existing alias reports the current time.
            return engineContainsAlias(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            synchronized (KEYS) {
                // Only private keys are accepted: any other key fails the cast with
                // ClassCastException.
                KEYS.put(alias, (PrivateKey) key);
                CERTIFICATES.put(alias, chain);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (KEYS) {
                KEYS.remove(alias);
                CERTIFICATES.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (KEYS) {
                // The aliases are copied under the lock, so the enumeration does not change when
                // entries are added or removed later.
                return Collections.enumeration(new ArrayList<>(KEYS.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (KEYS) {
                return KEYS.containsKey(alias);
            }
        }

        @Override
        public int engineSize() {
            synchronized (KEYS) {
                return KEYS.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            // Every entry is a key entry, so no alias is a certificate-only one.
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (KEYS) {
                for (Map.Entry<String, Certificate[]> entry : CERTIFICATES.entrySet()) {
                    if (entry.getValue()[0].equals(cert)) return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class Generator extends KeyPairGeneratorSpi {

        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // A size alone is rejected because each generated key must be filed under an alias.
            throw new UnsupportedOperationException("an alias is needed");
        }

        /**
         * Takes the alias of a KeyGenParameterSpec (or of the older KeyPairGeneratorSpec).
         */
        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                // Read by reflection so any spec with a public getKeystoreAlias method returning a
                // String works; one without it ends in IllegalArgumentException.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no alias in " + params, e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // Real 2048-bit RSA keys come from the JDK's SunRsaSign provider, which must be
                // present on the test JVM.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(2048);
                KeyPair pair = rsa.generateKeyPair();
                // Subject and issuer are the same name and the certificate is signed with the
                // pair's own private key, so it is self-signed, with serial number 1.
                X500Name subject = new X500Name("CN=" + alias);
                long now = System.currentTimeMillis();
                Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                        // English digits whatever the app's locale (Persian digits make no valid date).
                        new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, new Time(new Date(now), Locale.ENGLISH),
                                new Time(new Date(now + 20L * 365 * 24 * 3600 * 1000), Locale.ENGLISH), subject, pair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
                synchronized (KEYS) {
                    // A second key generated under the same alias replaces the earlier key and
                    // certificate.
                    KEYS.put(alias, pair.getPrivate());
                    CERTIFICATES.put(alias, new Certificate[]{certificate});
                }
                return pair;
            } catch (Exception e) {
                // Any failure of generation or certificate building surfaces as
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }
}
