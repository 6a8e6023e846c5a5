// Stands in for lp.a_2, the PDF signing library's signature builder (served nowhere): from a key pair, the
// signing certificate, its chain and a JCA provider name, a(alias, attributes, password) gives the ip.c_2 that
// signs. The key is held in memory, so the alias, attributes and password (a key store's) are not needed.
package lp;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

public class a_2 {

    private final PrivateKey privateKey;

    private final Certificate certificate;

    private final List<Certificate> chain;

    private final String provider;

    public a_2(PrivateKey privateKey, PublicKey publicKey, Certificate certificate, List<Certificate> chain,
               String provider) {
        this.privateKey = privateKey;
        this.certificate = certificate;
        this.chain = chain;
        this.provider = provider;
    }

    public ip.c_2 a(String alias, Map<String, String> attributes, char[] password) {
        return new ip.c_2(privateKey, (X509Certificate) certificate, chain, provider);
    }
}
