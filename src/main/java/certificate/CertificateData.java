package certificate;

import com.google.gson.annotations.SerializedName;

/**
 * The data object of the user's certificate answer: the certificate body (without PEM armour), the
 * signature image and its hash. clear() drops them once the caller has used them.
 */
public class CertificateData {

    @SerializedName("certificate")
    private String certificate;
    @SerializedName("signature_image")
    private String signatureImage;
    @SerializedName("signature_image_hash")
    private String signatureImageHash;

    public String getCertificate() {
        return certificate;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public String getSignatureImageHash() {
        return signatureImageHash;
    }

    public void clear() {
        certificate = null;
        signatureImage = null;
        signatureImageHash = null;
    }
}
