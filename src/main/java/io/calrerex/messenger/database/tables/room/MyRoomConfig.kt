/*
 * Builds the single Room database that holds the channel and transaction tables and hands out its
 * DAOs. getInstance uses double-checked locking on the class with a volatile field, so concurrent
 * first callers share one instance. getDatabase is a static alias for it.
 */
package io.calrerex.messenger.database.tables.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [RoomChannelModel::class, TransactionRecord::class], version = 1, exportSchema = false)
abstract class MyRoomConfig : RoomDatabase() {
    abstract fun chanelDao(): ChanelDao
    abstract fun transactionDao(): TransactionDao

    companion object {

        @Volatile
        private var instance: MyRoomConfig? = null

        private val DatabaseCallBack: RoomDatabase.Callback = object : RoomDatabase.Callback() {
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }
        }

        @JvmStatic
        fun getDatabase(context: Context): MyRoomConfig {
            return getInstance(context)
        }

        fun getInstance(context: Context): MyRoomConfig {
            if (instance == null)
                synchronized(MyRoomConfig::class.java) {
                    if (instance == null) {
                        // allowMainThreadQueries lets the repository's synchronous reads and
                        // updates run on the UI thread. The builder receives whatever context the
                        // first caller passes.
                        instance = Room.databaseBuilder(
                            context,
                            MyRoomConfig::class.java, "CalrerexRoomDatabase"
                        )
                            .addCallback(DatabaseCallBack)
                            .allowMainThreadQueries()
                            .build()
                    }
                }
            return instance!!
        }
    }
}
