package filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The file picker as the screens open it (backup files, contract PDFs): the folder's entries, a folder
 * opened, a file picked and its path handed back under the caller's request code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FilePickerTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private static List<String> entries(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(String.valueOf(list.getAdapter().getItem(i)));
        return names;
    }

    private static ListView listOf(Activity picker) {
        return (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    /** Opens the picker from a screen and returns the picker and the request it was started with. */
    private static ShadowActivity.IntentForResult open(Activity from, FilePicker picker) {
        picker.start();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    @Test
    public void aFileInAFolderIsPickedAndItsPathGoesBack() throws IOException {
        File root = storage.newFolder("storage");
        File backups = new File(root, "Backups");
        assertTrue(backups.mkdir());
        File backup = new File(backups, "wallet.kns");
        assertTrue(backup.createNewFile());
        assertTrue(new File(root, "notes.txt").createNewFile());
        assertTrue(new File(root, ".cache").createNewFile());

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity.IntentForResult request = open(screen,
                new FilePicker().withActivity(screen).withRequestCode(2).withRootPath(root.getAbsolutePath()));
        assertEquals(2, request.requestCode);
        assertEquals(FilePickerActivity.class.getName(), request.intent.getComponent().getClassName());

        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        ListView list = listOf(picker);
        // folders first, hidden files left out
        assertEquals(List.of("Backups/", "notes.txt"), entries(list));

        list.performItemClick(null, 0, 0);
        assertEquals(List.of("wallet.kns"), entries(list));
        list.performItemClick(null, 0, 0);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(backup.getAbsolutePath(), result.getStringExtra("result_file_path"));
    }

    @Test
    public void hiddenFilesOnRequestBackGoesUpAndCloseEndsWithoutAFile() throws IOException {
        File root = storage.newFolder("storage");
        File inner = new File(root, "inner");
        assertTrue(inner.mkdir());
        assertTrue(new File(root, ".cache").createNewFile());

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity.IntentForResult request = open(screen, new FilePicker().withActivity(screen).withRequestCode(7)
                .withHiddenFiles(true).withCloseMenu(true).withRootPath(root.getAbsolutePath()));
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        ListView list = listOf(picker);
        assertEquals(List.of("inner/", ".cache"), entries(list));

        list.performItemClick(null, 0, 0);
        assertEquals(List.of(), entries(list));
        picker.onBackPressed();
        assertEquals(List.of("inner/", ".cache"), entries(list));
        assertTrue(!picker.isFinishing());

        Button close = (Button) ((android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup)
                picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(1);
        close.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
