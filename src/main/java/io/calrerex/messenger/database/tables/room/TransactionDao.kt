/*
 * Declares Room queries on the transaction table, whose name is quoted because TRANSACTION is an
 * SQL keyword.
 */
package io.calrerex.messenger.database.tables.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TransactionDao {
    @Query("SELECT * FROM `transaction` WHERE sequence_number= :sequenceNumber ")
    fun getBySequenceNumber(sequenceNumber: String): TransactionRecord

    /**
     * Matches on channel_id, so all records of one channel are removed at once.
     */
    @Query("DELETE FROM `transaction` WHERE channel_id = :id")
    fun deleteById(id: String)

    @Query("DELETE FROM `transaction` ")
    fun clear()

    @Query("SELECT * FROM `transaction` Limit 1")
    fun getFirst(): TransactionRecord

    @Query("SELECT * FROM `transaction` ORDER BY sequence_number DESC LIMIT 1")
    fun getLast(): TransactionRecord

    @Query("SELECT * FROM `transaction` ")
    fun getAll(): List<TransactionRecord>

    /**
     * Room's default conflict strategy aborts the insert on a duplicate primary key.
     */
    @Insert
    fun insert(channel: TransactionRecord)

}
