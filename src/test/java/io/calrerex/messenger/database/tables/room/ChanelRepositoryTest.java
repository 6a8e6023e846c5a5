/*
 * Checks the channel repository singleton end to end. A channel and a merge transaction are
 * inserted, the test waits for the background inserts, and bumpSequenceNumbers is then called with
 * the stored channel. Afterwards it checks that all four sequence numbers rose by four, and that
 * deleting the channel removes both the channel and its transaction.
 */
package io.calrerex.messenger.database.tables.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChanelRepositoryTest {

    @Test
    public void aStoredChannelsSequenceNumbersAdvanceByFourAndDeletingItDropsItsTransactions() throws Exception {
        ChanelRepository repository = ChanelRepository.INSTANCE.getInstance();
        repository.clearAll();   // the repository outlives a test: an earlier one's channels
        RoomChannelModel chanel = new RoomChannelModel();
        chanel.setId("ch-1");
        chanel.setCreatorNextBumpSn("100");
        chanel.setJoinerNextBumpSn("200");
        chanel.setCreatorNextMergeSn("101");
        // The numbers are decimal strings. Nine becomes 13, which shows the bump adds numerically
        // rather than by text.
        chanel.setJoinerNextMergeSn("9");
        repository.insertChanel(chanel);
        TransactionRecord merge = new TransactionRecord();
        merge.setHashTx("h-1");
        merge.setChannelId("ch-1");
        // 104 is the key used below to look up this transaction with getTransaction.
        merge.setSequenceNumber("104");
        merge.setType("merge");
        repository.insertTransaction(merge);
        waitForBackgroundInserts();

        // Each number rises by four, so 100 becomes 104, 200 becomes 204, 101 becomes 105 and 9
        // becomes 13.
        repository.bumpSequenceNumbers(repository.getChanel("ch-1"));

        RoomChannelModel stored = repository.getChanel("ch-1");
        assertEquals("104", stored.getCreatorNextBumpSn());
        assertEquals("204", stored.getJoinerNextBumpSn());
        assertEquals("105", stored.getCreatorNextMergeSn());
        assertEquals("13", stored.getJoinerNextMergeSn());
        assertEquals("ch-1", repository.getTransaction("104").getChannelId());

        repository.deleteChanel(stored);
        assertEquals(0, repository.getAllChanels().size());
        // Deleting the channel also removed the transaction that carries its id.
        assertEquals(null, repository.getTransaction("104"));
    }

    // insertChanel and insertTransaction write on an AsyncTask thread.
    private static void waitForBackgroundInserts() throws InterruptedException {
        // Polls at most 200 times, 10 ms apart (about two seconds), and stops once both the
        // channel and the transaction are readable.
        for (int i = 0; i < 200 && (ChanelRepository.INSTANCE.getAllChanels().isEmpty()
                || ChanelRepository.INSTANCE.getTransaction("104") == null); i++) {
            Thread.sleep(10);
            // The main looper is idled on each round so that work posted back to it can run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
