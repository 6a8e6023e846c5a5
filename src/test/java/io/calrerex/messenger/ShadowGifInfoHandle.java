package io.calrerex.messenger;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, on the test host only, for android-gif-drawable's native GIF decoder, whose library is built for
 * Android alone. Registered in robolectric.properties: the library is not loaded, and opening a GIF fails as a
 * device fails on one it cannot decode, with an IOException, which the app's GIF callers catch. The asset's
 * descriptor is left open: closing one under this JVM needs java.io opened to Robolectric.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor descriptor) throws IOException {
        throw new IOException("no GIF decoder on the test host");
    }
}
