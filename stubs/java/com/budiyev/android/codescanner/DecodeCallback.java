// Stand-in for the code-scanner library's DecodeCallback (com.budiyev.android.codescanner), which no registry
// here serves. Called on the decoder thread.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
