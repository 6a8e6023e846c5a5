package resources;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the app's own identity from its resources and package record: [0] the app's label,
 * [1] its package name, [2] its version name ("" when the package manager does not know it).
 */
public final class ResourceReader {
    private final Context context;

    public ResourceReader(Context context) {
        this.context = context;
    }

    /**
     * The label comes from the application info of the context given at construction; the package
     * record is looked up through the context given here.
     */
    public Object[] read(Context context) {
        PackageManager pm = context.getPackageManager();
        String label = this.context.getApplicationInfo().loadLabel(pm).toString();
        String version = "";
        try {
            String name = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) version = name;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Object[]{label, context.getPackageName(), version};
    }
}
