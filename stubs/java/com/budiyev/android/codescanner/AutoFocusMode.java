// Stand-in for the code-scanner library's AutoFocusMode (com.budiyev.android.codescanner), which no registry
// here serves: SAFE asks the camera to focus every two seconds, CONTINUOUS lets it focus continuously.
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE, CONTINUOUS
}
