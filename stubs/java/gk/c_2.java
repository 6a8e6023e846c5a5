// Stands in for gk.c_2, the PDF signing library's digest builder (served nowhere): a(name) names the digest,
// l() gives it as an ii.o_2 once BouncyCastle's digest table knows it.
package gk;

import ii.o_2;

import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

public class c_2 {

    private String name;

    public c_2 a(String name) {
        this.name = name;
        return this;
    }

    public o_2 l() {
        if (new DefaultDigestAlgorithmIdentifierFinder().find(name) == null) {
            throw new IllegalArgumentException("unknown digest " + name);
        }
        return new o_2(name);
    }
}
