/*
 * Opens the NFT viewer by token code for a signed-in phone and checks what it loads from the test
 * back end. The title shows as soon as the screen opens, while the details arrive later. Most
 * waits therefore end on either the expected text or a toast, and each such wait is followed by a
 * check that no toast came, so an error fails at once instead of running out the wait. A receipt's
 * linked code leads to its NFT on the same screen. An unknown code shows a toast, leaves the link
 * disabled and leaves the specification empty.
 */
package io.calrerex.messenger.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources4.ViewIds;
import io.calrerex.messenger.R;
import io.calrerex.messenger.activities.nft.NftViewerActivity;

/** The NFT and DRN viewer as the wallet's NFT row opens it (NftViewerActivity.createIntent with the token's code). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NftViewerTest extends MoreTest {

    @Before
    public void signedIn() {
        refuseQuietly("esb.service.example");   // the pictures, loaded by Glide from the IPFS gateway
        // A null xlm leaves the account off the ledger; the viewer reads only the back end.
        signIn("09120000211", null);
    }

    /** Glide's picture loads end (refused) within this test, not in the next one's count of other hosts. */
    @After
    public void picturesDone() {
        com.bumptech.glide.Glide.tearDown();
    }

    /**
     * The two view kinds are read differently: an ExpandableTextView uses its own getText and any
     * other view is cast to TextView, and String.valueOf turns a null text into "null" instead of
     * throwing.
     */
    private static String text(Activity screen, int id) {
        View v = screen.findViewById(id);
        return String.valueOf(v instanceof ExpandableTextView ? ((ExpandableTextView) v).getText() : ((TextView) v).getText());
    }

    private NftViewerActivity viewer(String code) {
        // Only the code is passed, as the wallet's NFT row does.
        return open(NftViewerActivity.class, NftViewerActivity.Companion.createIntent(app, code));
    }

    @Test
    public void anNftShowsItsCertificateSpecificationAndPictures() {
        NftViewerActivity screen = viewer("NFT1");
        assertEquals(screen.getString(R.string.nft_details), text(screen, ViewIds.titleText));
        // Ending on a toast as well keeps an error from running out the wait; the assertNull below
        // then fails on it.
        idleUntil("the specification", () -> toast() != null || text(screen, ViewIds.specificationText).contains("Weight : 1 kg"));
        assertNull(toast());
        assertEquals("Invented Laboratory", text(screen, ViewIds.validatorNameText));
        assertEquals("- - -", text(screen, ViewIds.linkedCodeText));   // the receipt belongs to another account
        // One picture is expected; the list holds it even though its image load is refused by the
        // host set above.
        idleUntil("the pictures", () -> ((RecyclerView) screen.findViewById(ViewIds.imagesList)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void aReceiptShowsItsWarehouseAndLeadsToItsNft() {
        NftViewerActivity screen = viewer("DRN1");
        assertEquals(screen.getString(R.string.drn_details), text(screen, ViewIds.titleText));
        idleUntil("the warehouse", () -> toast() != null || text(screen, ViewIds.warehousingNameText).length() > 0);
        assertNull(toast());
        assertEquals("Invented Warehouse", text(screen, ViewIds.warehousingNameText));
        assertEquals("NFT1", text(screen, ViewIds.linkedCodeText));

        // The tap switches this same activity to the NFT: the title changes at once, and the
        // validator's name appears after the NFT's load.
        tap(screen.findViewById(ViewIds.linkedCodeText));
        assertEquals(screen.getString(R.string.nft_details), text(screen, ViewIds.titleText));
        idleUntil("the linked NFT", () -> text(screen, ViewIds.validatorNameText).equals("Invented Laboratory"));
    }

    @Test
    public void anUnknownCodeShowsTheError() {
        NftViewerActivity screen = viewer("NFT9");
        idleUntil("the error", () -> toast() != null);
        // Without details, the linked code stays disabled, so there is nothing to follow.
        assertFalse(screen.findViewById(ViewIds.linkedCodeText).isEnabled());
        assertTrue(text(screen, ViewIds.specificationText).isEmpty());
    }
}
