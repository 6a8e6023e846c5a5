// Stand-in for androidx.renderscript.ScriptIntrinsicBlur (see RenderScript.java): hands on to
// android.renderscript.ScriptIntrinsicBlur, or in the Java fallback applies a Gaussian blur of the same radius
// (sigma = radius / 3, kernel of 2 * radius + 1 taps, edges clamped), row pass then column pass, on each channel.
package androidx.renderscript;

@SuppressWarnings("deprecation")
public class ScriptIntrinsicBlur {
    private final android.renderscript.ScriptIntrinsicBlur platform;
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur platform) {
        this.platform = platform;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur(rs.platform == null ? null
                : android.renderscript.ScriptIntrinsicBlur.create(rs.platform, e.platform));
    }

    /** 0 < radius <= 25, as the platform requires. */
    public void setRadius(float radius) {
        // Out of range, this throws IllegalArgumentException; the library class throws
        // RSIllegalArgumentException, a RuntimeException that an IllegalArgumentException catch
        // does not take.
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
        if (platform != null) {
            platform.setRadius(radius);
        }
    }

    public void setInput(Allocation ain) {
        input = ain;
        if (platform != null) {
            platform.setInput(ain.platform);
        }
    }

    public void forEach(Allocation aout) {
        if (platform != null) {
            platform.forEach(aout.platform);
            return;
        }
        int w = input.width, h = input.height;
        int r = (int) Math.ceil(radius);
        double sigma = radius / 3.0;
        double[] kernel = new double[2 * r + 1];
        double sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, kernel, r, true);
        pass(tmp, aout.pixels, w, h, kernel, r, false);
    }

    private static void pass(int[] src, int[] dst, int w, int h, double[] kernel, int r, boolean horizontal) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int sx = horizontal ? Math.min(w - 1, Math.max(0, x + k)) : x;
                    int sy = horizontal ? y : Math.min(h - 1, Math.max(0, y + k));
                    int c = src[sy * w + sx];
                    double f = kernel[k + r];
                    a += f * (c >>> 24);
                    red += f * ((c >> 16) & 0xff);
                    g += f * ((c >> 8) & 0xff);
                    b += f * (c & 0xff);
                }
                dst[y * w + x] = ((int) Math.round(a) << 24) | ((int) Math.round(red) << 16)
                        | ((int) Math.round(g) << 8) | (int) Math.round(b);
            }
        }
    }

    public void destroy() {
        if (platform != null) {
            platform.destroy();
        }
    }
}
