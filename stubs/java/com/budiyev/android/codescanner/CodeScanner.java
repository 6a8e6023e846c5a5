// Stand-in for the code-scanner library's CodeScanner (com.budiyev.android.codescanner), which no registry here
// serves: shows the camera preview (android.hardware.Camera) in a CodeScannerView and decodes its frames with
// ZXing on a background thread, handing each code found to the DecodeCallback.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("deprecation")
public class CodeScanner {
    public static final int CAMERA_BACK = -1;
    public static final int CAMERA_FRONT = -2;
    public static final List<BarcodeFormat> ALL_FORMATS = Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    /**
     * Fixed in this stub; the library lets setAutoFocusInterval change this interval from its
     * two-second default.
     */
    private static final long SAFE_FOCUS_INTERVAL = 2000;

    private final Context context;
    private final CodeScannerView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final MultiFormatReader reader = new MultiFormatReader();

    private int cameraSetting = CAMERA_BACK;
    private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
    private ScanMode scanMode = ScanMode.SINGLE;
    private boolean autoFocusEnabled = true;
    private boolean flashEnabled;
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;

    private Camera camera;
    private boolean surfaceReady;
    private boolean previewWanted;
    private volatile boolean decoding;
    private volatile boolean decoderBusy;

    private final Runnable safeFocus = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                try {
                    camera.autoFocus(null);
                } catch (RuntimeException ignored) {
                }
                main.postDelayed(this, SAFE_FOCUS_INTERVAL);
            }
        }
    };

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
        setFormats(ALL_FORMATS);
        view.previewSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (previewWanted) {
                    startPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                boolean wanted = previewWanted;
                releaseResources();
                previewWanted = wanted;
            }
        });
    }

    /** CAMERA_BACK, CAMERA_FRONT or a camera id. */
    public void setCamera(int camera) {
        cameraSetting = camera;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void setAutoFocusMode(AutoFocusMode mode) {
        autoFocusMode = mode;
    }

    public void setScanMode(ScanMode mode) {
        scanMode = mode;
    }

    public void setAutoFocusEnabled(boolean enabled) {
        autoFocusEnabled = enabled;
    }

    public void setFlashEnabled(boolean enabled) {
        flashEnabled = enabled;
        if (camera != null) {
            applyParameters();
        }
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }

    /** Opens the camera if needed and starts (or restarts) the preview and decoding. */
    public void startPreview() {
        previewWanted = true;
        if (!surfaceReady) {
            return;   // starts from surfaceCreated
        }
        try {
            if (camera == null) {
                camera = Camera.open(cameraId());
                applyParameters();
                camera.setDisplayOrientation(displayOrientation());
                camera.setPreviewDisplay(view.previewSurface.getHolder());
                camera.setPreviewCallback((data, cam) -> onFrame(data, cam));
            }
            camera.startPreview();
            decoding = true;
            if (autoFocusEnabled && autoFocusMode == AutoFocusMode.SAFE) {
                main.removeCallbacks(safeFocus);
                main.postDelayed(safeFocus, SAFE_FOCUS_INTERVAL);
            }
        } catch (IOException | RuntimeException e) {
            releaseResources();
            fail(e);
        }
    }

    /** Stops the preview and gives the camera back. */
    public void releaseResources() {
        previewWanted = false;
        decoding = false;
        main.removeCallbacks(safeFocus);
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private void onFrame(byte[] data, Camera cam) {
        if (!decoding || decoderBusy || data == null) {
            return;
        }
        Camera.Size size;
        try {
            size = cam.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        final int width = size.width;
        final int height = size.height;
        final byte[] frame = data.clone();
        decoderBusy = true;
        decoder.execute(() -> {
            try {
                // Decodes the whole preview frame as the camera delivers it; the library decodes
                // only the part under the viewfinder frame of its CodeScannerView, which this stub
                // does not draw.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
                Result result;
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (NotFoundException notFound) {
                    return;   // no code in this frame
                } finally {
                    reader.reset();
                }
                if (!decoding) {
                    return;
                }
                if (scanMode == ScanMode.SINGLE) {
                    decoding = false;
                    main.post(() -> {
                        if (camera != null) {
                            camera.stopPreview();
                        }
                    });
                }
                if (decodeCallback != null) {
                    decodeCallback.onDecoded(result);
                }
            } catch (RuntimeException e) {
                fail(e);
            } finally {
                decoderBusy = false;
            }
        });
    }

    private void applyParameters() {
        Camera.Parameters p = camera.getParameters();
        List<String> focusModes = p.getSupportedFocusModes();
        if (autoFocusEnabled && focusModes != null) {
            String wanted = autoFocusMode == AutoFocusMode.CONTINUOUS
                    ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO;
            if (focusModes.contains(wanted)) {
                p.setFocusMode(wanted);
            }
        }
        List<String> flashModes = p.getSupportedFlashModes();
        String flash = flashEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(flash)) {
            p.setFlashMode(flash);
        }
        camera.setParameters(p);
    }

    private int cameraId() {
        if (cameraSetting >= 0) {
            return cameraSetting;
        }
        int facing = cameraSetting == CAMERA_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private int displayOrientation() {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId(), info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void fail(Throwable e) {
        if (errorCallback != null) {
            errorCallback.onError(e);
        }
    }
}
