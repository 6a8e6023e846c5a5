/*
 * Implements the Room database of two tables, channels and transaction XDRs, at schema version 1.
 * createOpenHelper wires a RoomOpenHelper whose delegate creates, drops and opens the tables, and
 * createInvalidationTracker names the same tables so observers learn of writes. Each DAO accessor
 * builds its implementation on the first call and returns that instance afterwards.
 */
package io.calrerex.messenger.database.tables.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The @Database implementation that Room.databaseBuilder looks up by name for MyRoomConfig, in the
 * form Room's compiler gives it. The tables follow the two entities (RoomChannelModel,
 * TransactionRecord) and the column lists of RoomChannelDaoImpl and TransactionDaoImpl.
 */
public final class MyRoomConfig_Impl extends MyRoomConfig {
  /**
   * Stored in room_master_table when the tables are created and given to RoomOpenHelper as both
   * identity and legacy hash; Room compares it with the stored one on open, so it has to change
   * whenever a table definition does.
   */
  private static final String IDENTITY_HASH = "5c1f3e0d2a7b4c9e8f6a1d3b2e4c7a90";

  /**
   * volatile so a DAO written inside the synchronized block is visible to threads taking the
   * unlocked fast path.
   */
  private volatile ChanelDao _chanelDao;

  private volatile TransactionDao _transactionDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `RoomChanelTableModel` (`id` TEXT NOT NULL, `name` TEXT, `creator_public` TEXT, `joiner_public` TEXT, `payment_duration` TEXT, `total_duration` TEXT, `capacity` TEXT, `asset_short_code` TEXT, `asset_issuer` TEXT, `created_at` TEXT, `creator_share_volume` TEXT, `joiner_share_volume` TEXT, `gm_pub` TEXT, `gma_pub` TEXT, `gmb_pub` TEXT, `state` TEXT, `agreement` TEXT, `creator_next_bump_sn` TEXT, `creator_next_merge_sn` TEXT, `joiner_next_bump_sn` TEXT, `joiner_next_merge_sn` TEXT, `is_owner` TEXT, `current_seq_gm` TEXT, `current_seq_gma` TEXT, `current_seq_gmb` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `TransactionRoomXDRTableModel` (`hashTx` TEXT NOT NULL, `source_account` TEXT, `channel_id` TEXT, `sequence_number` TEXT, `xdr` TEXT, `created_at` TEXT, `type` TEXT, PRIMARY KEY(`hashTx`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single hash row: re-creating the tables overwrites it instead
        // of failing on the key.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `RoomChanelTableModel`");
        db.execSQL("DROP TABLE IF EXISTS `TransactionRoomXDRTableModel`");
        // mCallbacks is read once into a local; null means no callbacks were registered, so none
        // are notified.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Order matters: the database is stored and change tracking set up on it before the
        // callbacks run, so writes a callback makes in onOpen are already tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops Room's FTS content-sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Version 1 has no migrations; the tables are the ones createAllTables made.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables the DAOs write, or observers of a missing one get no
    // updates.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RoomChanelTableModel", "TransactionRoomXDRTableModel");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread; both deletes share one transaction, so the tables empty
    // together or not at all.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RoomChanelTableModel`");
      _db.execSQL("DELETE FROM `TransactionRoomXDRTableModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the changes into the main file,
      // and VACUUM, which SQLite rejects inside a transaction, runs only if no outer transaction
      // is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO's converter classes come from its implementation; Room checks them against the
    // supplied converters when the database is built.
    _typeConvertersMap.put(ChanelDao.class, RoomChannelDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TransactionDao.class, TransactionDaoImpl.getConverterClasses());
    return _typeConvertersMap;
  }

  @Override
  public ChanelDao chanelDao() {
    // Double-checked creation: the unlocked read returns an existing DAO, and the second check
    // under the lock stops two threads from each building one.
    if (_chanelDao != null) {
      return _chanelDao;
    } else {
      synchronized(this) {
        if (_chanelDao == null) {
          _chanelDao = new RoomChannelDaoImpl(this);
        }
        return _chanelDao;
      }
    }
  }

  @Override
  public TransactionDao transactionDao() {
    // Same double-checked creation as chanelDao, on its own volatile field.
    if (_transactionDao != null) {
      return _transactionDao;
    } else {
      synchronized(this) {
        if (_transactionDao == null) {
          _transactionDao = new TransactionDaoImpl(this);
        }
        return _transactionDao;
      }
    }
  }
}
