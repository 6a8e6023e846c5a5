// Stand-in for the RenderScript support library (androidx.renderscript), which ships with the SDK build tools
// and not on Maven. Each class hands on to the platform's android.renderscript; where the platform has no
// working RenderScript runtime (it can't be created, or a pixel copied through it doesn't arrive), the blur is
// done in Java on the bitmaps instead.
package androidx.renderscript;

import android.content.Context;
import android.graphics.Bitmap;

@SuppressWarnings("deprecation")
public class RenderScript {
    final android.renderscript.RenderScript platform;   // null: the Java fallback

    private RenderScript(android.renderscript.RenderScript platform) {
        this.platform = platform;
    }

    public static RenderScript create(Context context) {
        android.renderscript.RenderScript rs;
        try {
            rs = android.renderscript.RenderScript.create(context);
            if (!copiesPixels(rs)) {
                rs.destroy();
                rs = null;
            }
        } catch (Throwable noRuntime) {
            rs = null;
        }
        return new RenderScript(rs);
    }

    private static boolean copiesPixels(android.renderscript.RenderScript rs) {
        int probe = 0xff336699;
        Bitmap in = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        in.setPixel(0, 0, probe);
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        android.renderscript.Allocation a = android.renderscript.Allocation.createFromBitmap(rs, in);
        a.copyTo(out);
        a.destroy();
        return out.getPixel(0, 0) == probe;
    }

    public void destroy() {
        if (platform != null) {
            platform.destroy();
        }
    }
}
