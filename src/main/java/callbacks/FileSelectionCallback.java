/*
 * Passes a chosen DocumentFile together with its int position.
 */
package callbacks;

import androidx.documentfile.provider.DocumentFile;

public interface FileSelectionCallback {
    void onFileSelected(DocumentFile file, int position);
}
