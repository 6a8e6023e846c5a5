// Stand-in for the code-scanner library's ScanMode (com.budiyev.android.codescanner), which no registry here
// serves: SINGLE stops decoding and the preview after the first code until startPreview is called again,
// CONTINUOUS keeps decoding.
package com.budiyev.android.codescanner;

public enum ScanMode {
    SINGLE, CONTINUOUS
}
