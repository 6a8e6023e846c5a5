/*
 * Gives process-wide access to the channel and transaction tables by wrapping their two DAOs in
 * plain calls. getInstance must run first: it opens the shared Room database with the application
 * context and fills the DAO fields. Until then, methods using !! throw and methods using ?. do
 * nothing. Inserts run on AsyncTask background threads, while reads, updates and deletes run on
 * the calling thread. Channel updates change the passed model in place before writing it back.
 */
package io.calrerex.messenger.database.tables.room

import android.os.AsyncTask
import android.util.Log
import io.calrerex.messenger.WalletApplication

object ChanelRepository {

    private var chanelDao: ChanelDao? = null
    private var transactionDao: TransactionDao? = null
    private var database: MyRoomConfig? = null
    private var instance: ChanelRepository? = null


    /**
     * Does nothing before getInstance has bound the DAOs.
     */
    fun clearAll() {
        chanelDao?.clear()
        transactionDao?.clear()
    }

    /**
     * The query has no ordering, so this is whichever row SQLite yields first, not necessarily the
     * lowest sequence number.
     */
    fun getFirstTransaction(): TransactionRecord {
        return transactionDao!!.getFirst()
    }

    fun getAllChanels(): List<RoomChannelModel> {
        return chanelDao!!.getAll()
    }

    fun getChanel(id: String): RoomChannelModel {
        return chanelDao!!.getById(id)
    }

    fun getInstance(): ChanelRepository {
        // Only the first call opens the database and binds the DAOs, and later calls return the
        // same object.
        if (instance == null) {
            instance = ChanelRepository
            database = MyRoomConfig.getInstance(WalletApplication.context)
            chanelDao = database!!.chanelDao()
            transactionDao = database!!.transactionDao()
        }
        return instance!!
    }

    fun getLastTransaction(): TransactionRecord {
        return transactionDao!!.getLast()
    }

    // Returns null when the transaction cannot be found or read
    fun getTransaction(sequenceNumber : String) : TransactionRecord? {
        // This also returns null before getInstance, because the failing !! is caught as well.
        var transaction : TransactionRecord? = null
        try {
            transaction = transactionDao!!.getBySequenceNumber(sequenceNumber)
        } catch (e : Exception) {
        }
        return transaction
    }

    fun insertTransaction(transaction: TransactionRecord) {
        // This returns before the row is written, so a read right after it may not see the record
        // yet.
        InsertTransactionTask(transactionDao!!).execute(transaction)
    }

    /**
     * Each task writes only its first argument, so one execute call inserts exactly one record.
     */
    private class InsertTransactionTask internal constructor(private val transactionDao: TransactionDao) : AsyncTask<TransactionRecord, Void, Void>() {
        override fun doInBackground(vararg params: TransactionRecord): Void? {
            transactionDao.insert(params[0])
            return null
        }
    }

    fun insertChanel(chanel: RoomChannelModel) {
        InsertChanelTask(chanelDao!!).execute(chanel)
    }

    private class InsertChanelTask internal constructor(private val chanelDao: ChanelDao) : AsyncTask<RoomChannelModel, Void, Void>() {
        override fun doInBackground(vararg params: RoomChannelModel): Void? {
            chanelDao.insert(params[0])
            return null
        }
    }

    /**
     * Writes each channel's key, ownership, counter and state fields to the info log, one line per
     * field.
     */
    fun logChanels() {
        val allChanels = chanelDao?.getAll()
        allChanels?.let {
            for (chanel in it) {
                Log.i("MyChanel", "Gm_pub : " + chanel.gmPub  )
                Log.i("MyChanel", "Gma_pub : " + chanel.gmaPub )
                Log.i("MyChanel", "Gmb_pub : " + chanel.gmbPub )
                Log.i("MyChanel", "Is_owner : " + chanel.isOwner )
                Log.i("MyChanel", "Agreement : " + chanel.agreement  )
                Log.i("MyChanel", "Creator_next_bump_sn : " + chanel.creatorNextBumpSn  )
                Log.i("MyChanel", "Joiner_next_bump_sn : " + chanel.joinerNextBumpSn  )
                Log.i("MyChanel", "Creator_next_merge_sn : " + chanel.creatorNextMergeSn  )
                Log.i("MyChanel", "Joiner_next_merge_sn : " + chanel.joinerNextMergeSn  )
                Log.i("MyChanel", "Current_seq_gm : " + chanel.currentSeqGm  )
                Log.i("MyChanel", "State : " + chanel.state  )
            }
        }
    }

    fun logTransactions() {
        val allTransactions = transactionDao?.getAll()
        allTransactions?.let {
            // The index prefix ties together the seven lines logged for one record.
            for((index, transaction) in it.withIndex()) {
                Log.i("MyTable-source_account", index.toString() + "  "  + transaction.sourceAccount)
                Log.i("MyTable-channel_id", index.toString() + "  "  + transaction.channelId)
                Log.i("MyTable-sequence_number", index.toString() + "  "  + transaction.sequenceNumber)
                Log.i("MyTable-xdr", index.toString() + "  "  + transaction.xdr)
                Log.i("MyTable-created_at", index.toString() + "  "  + transaction.createdAt)
                Log.i("MyTable-hashTx", index.toString() + "  "  + transaction.hashTx)
                Log.i("MyTable-type", index.toString() + "  "  + transaction.type)
            }

        }
    }

    // Advances each of the channel's next sequence numbers by 4
    fun bumpSequenceNumbers(chanel: RoomChannelModel) {
        // Counters are stored as decimal strings. A null counter throws here before anything
        // changes, and non-numeric text throws NumberFormatException. For example,
        // creatorNextBumpSn "100" becomes "104".
        var creatorNextBumpSn: Long = chanel.creatorNextBumpSn!!.toLong()
        var joinerNextBumpSn: Long = chanel.joinerNextBumpSn!!.toLong()
        var creatorNextMergeSn: Long = chanel.creatorNextMergeSn!!.toLong()
        var joinerNextMergeSn: Long = chanel.joinerNextMergeSn!!.toLong()

        creatorNextBumpSn += 4
        joinerNextBumpSn += 4
        creatorNextMergeSn += 4
        joinerNextMergeSn += 4

        chanel.creatorNextBumpSn = creatorNextBumpSn.toString()
        chanel.joinerNextBumpSn = joinerNextBumpSn.toString()
        chanel.creatorNextMergeSn = creatorNextMergeSn.toString()
        chanel.joinerNextMergeSn = joinerNextMergeSn.toString()

        // This is skipped when getInstance has not run, leaving only the in-memory model advanced.
        chanelDao?.updateSequences(chanel)

    }

    fun deleteChanel(chanel: RoomChannelModel) {
        // Records are removed by channel_id equal to this channel's id. The two deletes run as
        // separate statements.
        chanelDao?.delete(chanel)
        transactionDao?.deleteById(chanel.id)
    }

    /**
     * This method, updateOwner and updateShares set fields on the caller's model first, so that
     * model holds the new values even if the write is skipped.
     */
    fun updateAgreement(chanel: RoomChannelModel, agreement: String) {
        chanel.agreement = agreement
        chanelDao?.updateAgreement(chanel)
    }

    fun updateOwner(chanel: RoomChannelModel, owner: String) {
        chanel.isOwner = owner
        chanelDao?.updateOwner(chanel)
    }

    fun updateShares(chanel: RoomChannelModel, creator_share: String, joiner_share: String) {
        chanel.creatorShareVolume = creator_share
        chanel.joinerShareVolume = joiner_share
        chanelDao?.updateShares(chanel)
    }

}
