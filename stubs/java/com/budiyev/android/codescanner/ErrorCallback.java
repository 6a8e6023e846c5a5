// Stand-in for the code-scanner library's ErrorCallback (com.budiyev.android.codescanner), which no registry
// here serves: camera or decoder failures.
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    void onError(Throwable error);
}
