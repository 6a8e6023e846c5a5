package app.upload;

import java.text.DecimalFormat;

public class FileSizeFormatter {

    /**
     * get format size by bytes length
     * @param size length in bytes
     * return Formatted size as String (digits and unit)
     * */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#,##0.#");
        String sizeAsText;
        double dData;
        // Also keeps log10 away from zero and negative sizes, which it cannot handle.
        if (size <= 0)
            return "0";

        final String[] units = new String[] {"B", "kB", "MB", "GB", "TB"};
        // Example: 1536 gives log10(1536)/log10(1024) = 1.06, so 1 group; 1536/1024 = 1.5, shown
        // as "1.5 kB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        dData = (size / Math.pow(1024, digitGroups));
        sizeAsText = df.format(dData) + " " + units[digitGroups];
        return sizeAsText;
    }
}
