// Stand-in for the wallet back end that the app talks to and that can't be had: the certificate authority of the
// replacement server. It issues X.509 certificates from the app's CSRs (PEM, PKCS#10) under a CA key made at start,
// revokes them and answers their status.
package replacement.wallet;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.*;
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

final class Pki {
  static final X500Name CA = new X500Name("CN=Wallet Replacement CA,O=Invented");
  private final KeyPair ca;
  private final X509CertificateHolder caCert;
  private final Map<String, String> byAccount = new HashMap<>();      // account id -> certificate PEM
  private final Map<BigInteger, Integer> revoked = new HashMap<>();   // serial -> reason code
  private final Set<BigInteger> issued = new HashSet<>();
  private long serial = 1000;

  Pki() {
    try {
      KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
      g.initialize(2048);
      ca = g.generateKeyPair();
      caCert = new JcaX509v3CertificateBuilder(CA, BigInteger.ONE, time(0), time(3650), CA, ca.getPublic()).build(signer());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // written in ASCII digits whatever the default locale (the app switches it to Persian in the same process)
  private static Time time(long days) { return new Time(new Date(System.currentTimeMillis() + days * 86400000), Locale.ENGLISH); }

  private ContentSigner signer() throws Exception { return new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate()); }

  String caPem() { return pem(caCert); }

  /** Issues a certificate for the account id from a PEM CSR; null when the CSR can't be read. */
  String issue(String accountId, String csrPem) {
    try (PEMParser r = new PEMParser(new StringReader(csrPem))) {
      Object o = r.readObject();
      if (!(o instanceof PKCS10CertificationRequest)) return null;
      PKCS10CertificationRequest csr = (PKCS10CertificationRequest) o;
      return issue(accountId, csr.getSubject(), csr.getSubjectPublicKeyInfo());
    } catch (Exception e) {
      return null;
    }
  }

  /** Issues a certificate over the account's own Ed25519 key (as the KYC issue does from the CSR the app makes of it). */
  String issue(String accountId) throws Exception {
    byte[] key = org.stellar.sdk.KeyPair.fromAccountId(accountId).getPublicKey();
    return issue(accountId, new X500Name("CN=" + accountId + ",O=Unaffiliated"), new SubjectPublicKeyInfo(new AlgorithmIdentifier(EdECObjectIdentifiers.id_Ed25519), key));
  }

  // An end-entity signing certificate: digital signature and non-repudiation, with the CA's key named as its authority.
  private String issue(String accountId, X500Name subject, SubjectPublicKeyInfo key) throws Exception {
    BigInteger sn = BigInteger.valueOf(++serial);
    X509CertificateHolder cert = new X509v3CertificateBuilder(CA, sn, time(0), time(365), subject, key)
        .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
        .addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca.getPublic()))
        .build(signer());
    issued.add(sn);
    String p = pem(cert);
    byAccount.put(accountId, p);
    return p;
  }

  String certificate(String accountId) { return byAccount.get(accountId); }

  /** Revokes the certificate (PEM); false when it is not one this CA issued. */
  boolean revoke(String certPem, int reason) {
    BigInteger sn = serialOf(certPem);
    if (sn == null || !issued.contains(sn)) return false;
    revoked.put(sn, reason);
    byAccount.values().removeIf(p -> sn.equals(serialOf(p)));
    return true;
  }

  /** The reason code the certificate was revoked for, or null while it stands. */
  Integer reasonOf(BigInteger sn) { return revoked.get(sn); }

  /** Good = issued here and not revoked. */
  boolean good(BigInteger sn) { return sn != null && issued.contains(sn) && !revoked.containsKey(sn); }

  static BigInteger serialOf(String certPem) {
    try (PEMParser r = new PEMParser(new StringReader(certPem.contains("-----BEGIN") ? certPem
        : "-----BEGIN CERTIFICATE-----\n" + certPem + "\n-----END CERTIFICATE-----"))) {
      Object o = r.readObject();
      return o instanceof X509CertificateHolder ? ((X509CertificateHolder) o).getSerialNumber() : null;
    } catch (Exception e) {
      return null;
    }
  }

  private static String pem(Object o) {
    StringWriter s = new StringWriter();
    try (JcaPEMWriter w = new JcaPEMWriter(s)) { w.writeObject(o); } catch (Exception e) { throw new IllegalStateException(e); }
    return s.toString();
  }
}
