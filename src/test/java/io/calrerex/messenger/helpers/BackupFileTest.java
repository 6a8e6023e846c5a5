package io.calrerex.messenger.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.Consumer;

import mnemonic.MnemonicGenerator;

/**
 * The mnemonic backup file as the wallet home writes it and the recover screens read it: saved under the file PIN into
 * Downloads/Wallet, read back whole with that PIN, and "error" with any other PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackupFileTest {

    @Test
    public void theBackupReadsBackOnlyWithItsFilePin() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri file = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 7);
        ContentValues[] inserted = new ContentValues[1];
        ShadowContentResolver.registerProviderInternal("media", new DownloadsProvider(values -> inserted[0] = values, file));
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(file, written);

        String mnemonic = MnemonicGenerator.generate();
        String backup = new JSONObject().put("mnemonics", mnemonic).put("passphrase", "").toString();
        assertTrue(new EncryptedFileStore(activity).saveMnemonic(backup, "2580"));
        String name = inserted[0].getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name, name.endsWith(".kns"));
        assertEquals("Download/Wallet", inserted[0].getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(file, () -> new ByteArrayInputStream(written.toByteArray()));
        DocumentFile picked = DocumentFile.fromSingleUri(activity, file);
        String read = new EncryptedFileStore(activity).readEncryptedFile(picked, "2580", activity);
        assertEquals(mnemonic, new JSONObject(read).getString("mnemonics"));
        assertEquals("error", new EncryptedFileStore(activity).readEncryptedFile(picked, "2581", activity));
    }

    /**
     * The device's media store for the one insert into Downloads (Robolectric's own refuses a MIME type that its
     * type map does not know, which a device's Downloads takes); the bytes go through the streams registered for the uri.
     */
    private static final class DownloadsProvider extends ContentProvider {
        private final Consumer<ContentValues> inserts;
        private final Uri answer;

        DownloadsProvider(Consumer<ContentValues> inserts, Uri answer) {
            this.inserts = inserts;
            this.answer = answer;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { inserts.accept(values); return answer; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
