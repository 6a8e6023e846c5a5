// Stands in for pdf.permissions.PermissionValues, the values that app.signing.PdfSigner hands to
// DocumentSigner.sign (part of a wrapper over the PDF signing library; served nowhere): the dictionary's
// entries go into the signature dictionary. The number and the list are not read by the signing.
package pdf.permissions;

import fp.k_2;

import java.util.LinkedList;

public class PermissionValues {

    private final k_2 entries;

    public PermissionValues(int number, k_2 entries, LinkedList<String> values) {
        this.entries = entries;
    }

    k_2 entries() {
        return entries;
    }
}
