/*
 * Encrypts one JSON backup with an AesCipher keyed by the PIN followed by SUFFIX. It checks that
 * the same text encrypted twice gives different output, that the same key decrypts back to the
 * JSON, and that a key one PIN digit off throws GeneralSecurityException.
 */
package eb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.GeneralSecurityException;

/** The backup file's cipher as EncryptedFileStore uses it: the file PIN plus the fixed suffix. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AesCipherTest {

    /**
     * Appended to every PIN here, giving the key form the class comment describes.
     */
    private static final String SUFFIX = "FILE_ENCRYPTION_SALT_PLACEHOLDER";

    @Test
    public void aBackupOpensWithItsPinAndNotWithAnother() throws Exception {
        JSONObject backup = new JSONObject()
                .put("mnemonics", "illness spike retreat truth genius clock brain pass fit cave bargain toe")
                .put("seed", "SBGWSG6BTNCKCOB3DIFBGCVMUPQFYPA2G4O34RMTB343OYPXU5DJDVMN");
        String file = new AesCipher("1234" + SUFFIX).encrypt(backup.toString());
        // Two encryptions under one key must differ, so each output carries fresh randomness.
        assertNotEquals(file, new AesCipher("1234" + SUFFIX).encrypt(backup.toString()));

        JSONObject read = new JSONObject(new AesCipher("1234" + SUFFIX).decrypt(file));
        assertEquals(backup.getString("mnemonics"), read.getString("mnemonics"));

        try {
            // A key that differs only in the last PIN digit must fail with
            // GeneralSecurityException; any other exception type escapes the catch and fails the
            // test.
            new AesCipher("1235" + SUFFIX).decrypt(file);
            fail("a wrong PIN opened the file");
        } catch (GeneralSecurityException expected) {
        }
    }
}
