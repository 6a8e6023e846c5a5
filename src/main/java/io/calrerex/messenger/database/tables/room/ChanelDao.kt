/*
 * Declares Room operations on the chanel table: single-row insert and delete, four updates that
 * each write back a whole passed row, a full read, a full clear and a lookup by id.
 */
package io.calrerex.messenger.database.tables.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ChanelDao {

    @Insert
    fun insert(channel: RoomChannelModel)

    @Delete
    fun delete(channel: RoomChannelModel)

    /**
     * Room matches each update by the row's primary key and rewrites every column, so these four
     * methods behave the same and differ only in name.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateSequences(chanel: RoomChannelModel)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateAgreement(chanel: RoomChannelModel)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateOwner(chanel: RoomChannelModel)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateShares(chanel: RoomChannelModel)

    @Query("SELECT * FROM chanel ")
    fun getAll(): List<RoomChannelModel>

    @Query("DELETE FROM chanel")
    fun clear()

    @Query("SELECT * FROM chanel WHERE id = :id")
    fun getById(id: String) : RoomChannelModel
}
