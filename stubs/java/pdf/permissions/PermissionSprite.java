// Stands in for pdf.permissions.PermissionSprite, the signature appearance that app.signing.PdfSigner hands to
// DocumentSigner (part of a wrapper over the PDF signing library; served nowhere). finish() releases what the
// appearance held once the signed file is read. The permissions number the caller passes is not read by
// the signing.
package pdf.permissions;

import app.sprite.p3_2;

import java.io.IOException;

public class PermissionSprite extends p3_2 {

    public PermissionSprite(int permissions) {
    }

    public void finish() throws IOException {
        close();
    }
}
