// Stand-in for androidx.renderscript.Allocation (see RenderScript.java): hands on to
// android.renderscript.Allocation, or in the Java fallback holds the pixels of its bitmap.
package androidx.renderscript;

import android.graphics.Bitmap;

@SuppressWarnings("deprecation")
public class Allocation {
    final android.renderscript.Allocation platform;
    final int width;
    final int height;
    final int[] pixels;   // Java fallback: ARGB

    private Allocation(android.renderscript.Allocation platform, int width, int height, int[] pixels) {
        this.platform = platform;
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        if (rs.platform != null) {
            return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.platform, bitmap),
                    bitmap.getWidth(), bitmap.getHeight(), null);
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new Allocation(null, bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    public void copyTo(Bitmap bitmap) {
        if (platform != null) {
            platform.copyTo(bitmap);
        } else {
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    /**
     * In the Java fallback nothing is released here, whereas the library class frees the memory
     * behind its allocation.
     */
    public void destroy() {
        if (platform != null) {
            platform.destroy();
        }
    }
}
