// Stand-in for the image-resizer library (resizer.Resizer), which no registry here serves: decodes the source
// image, scales it down to the maximum width (keeping its aspect ratio; smaller images keep their size) and writes
// it in the given format and quality as <output directory>/<file name>.<jpg|png|webp>.
package resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Resizer {
    private int maxWidth = Integer.MAX_VALUE;
    private int quality = 80;
    private String format = "JPEG";
    private String fileName;
    private String outputDirectory;
    private File sourceFile;

    public Resizer(Context context) {
    }

    public Resizer setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Resizer setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Resizer setFormat(String format) {
        this.format = format;
        return this;
    }

    public Resizer setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Resizer setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
        return this;
    }

    public Resizer setSourceFile(File sourceFile) {
        this.sourceFile = sourceFile;
        return this;
    }

    public File getResizedFile() throws IOException {
        Bitmap source = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
        if (source == null) {
            throw new IOException("not an image: " + sourceFile);
        }
        Bitmap scaled = source;
        if (source.getWidth() > maxWidth) {
            int height = Math.max(1, Math.round(source.getHeight() * (maxWidth / (float) source.getWidth())));
            scaled = Bitmap.createScaledBitmap(source, maxWidth, height, true);
        }
        Bitmap.CompressFormat compressFormat;
        String extension;
        if ("PNG".equalsIgnoreCase(format)) {
            compressFormat = Bitmap.CompressFormat.PNG;
            extension = "png";
        } else if ("WEBP".equalsIgnoreCase(format)) {
            compressFormat = Bitmap.CompressFormat.WEBP;
            extension = "webp";
        } else {
            compressFormat = Bitmap.CompressFormat.JPEG;
            extension = "jpg";
        }
        File directory = new File(outputDirectory);
        directory.mkdirs();
        File out = new File(directory, fileName + "." + extension);
        try (OutputStream stream = new FileOutputStream(out)) {
            scaled.compress(compressFormat, quality, stream);
        }
        return out;
    }
}
