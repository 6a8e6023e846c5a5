// Stand-in for the wallet back end that the app talks to and that can't be had: the certificate authority of the
// replacement server. It issues X.509 certificates from the app's CSRs (PKCS#10, PEM or its bare base64 body) under a
// fixed issuing CA whose key and certificate, with its root's, are read from stubs/replacement-wallet-ca.pem (the app's
// assets root.crt and etemad.crt are those two certificates), revokes them and answers their status.
package replacement.wallet;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.util.*;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

final class Pki {
  private final PrivateKey caKey;
  private final X509CertificateHolder caCert;
  private final Map<String, String> byAccount = new HashMap<>();      // account id -> certificate PEM
  private final Map<BigInteger, Integer> revoked = new HashMap<>();   // serial -> reason code
  private final Set<BigInteger> issued = new HashSet<>();
  private long serial = 1000;

  Pki() {
    try (PEMParser r = new PEMParser(Files.newBufferedReader(Paths.get("stubs", "replacement-wallet-ca.pem")))) {
      r.readObject(); r.readObject();   // the root's certificate and key: the root signed the issuing CA only
      caCert = (X509CertificateHolder) r.readObject();
      caKey = new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) r.readObject());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // written in ASCII digits whatever the default locale (the app switches it to Persian in the same process)
  private static Time time(long days) { return new Time(new Date(System.currentTimeMillis() + days * 86400000), Locale.ENGLISH); }

  private ContentSigner signer() throws Exception { return new JcaContentSignerBuilder("SHA256withECDSA").build(caKey); }

  /** Issues a certificate for the account id from a PEM CSR; null when the CSR can't be read. */
  String issue(String accountId, String csrPem) {
    try (PEMParser r = new PEMParser(new StringReader(csrPem.contains("-----BEGIN") ? csrPem
        : "-----BEGIN CERTIFICATE REQUEST-----\n" + csrPem.trim() + "\n-----END CERTIFICATE REQUEST-----"))) {
      Object o = r.readObject();
      if (!(o instanceof PKCS10CertificationRequest)) return null;
      PKCS10CertificationRequest csr = (PKCS10CertificationRequest) o;
      return issue(accountId, csr.getSubject(), csr.getSubjectPublicKeyInfo());
    } catch (Exception e) {
      return null;
    }
  }

  // An end-entity signing certificate: digital signature and non-repudiation, with the CA's key named as its authority.
  private String issue(String accountId, X500Name subject, SubjectPublicKeyInfo key) throws Exception {
    BigInteger sn = BigInteger.valueOf(++serial);
    X509CertificateHolder cert = new X509v3CertificateBuilder(caCert.getSubject(), sn, time(0), time(365), subject, key)
        .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
        .addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(caCert))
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
