// Stands in for ii.o_2, the PDF signing library's digest (hash algorithm) description (served nowhere), built
// by gk.c_2 and handed to DocumentSigner.sign and createSprite: the digest's name, e.g. "SHA-256".
package ii;

public class o_2 {

    private final String name;

    public o_2(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
