package scanner;

/**
 * What a QR scan gave back to onActivityResult: the text read, or null when the scan was cancelled.
 */
public class QrScanResult {

    private final String contents;

    public QrScanResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
