/*
 * Stores and reads channel rows in the RoomChanelTableModel table of a Room database, mapping each
 * of its 25 columns to a string property of RoomChannelModel. The constructor builds three
 * reusable statement helpers: an insert-or-replace adapter, a delete-by-id adapter and a shared
 * delete-all statement. insert and the four update methods all write through the first, delete
 * uses the second and clear uses the third. Each write runs in its own transaction that is ended
 * in a finally block, so a thrown exception leaves the table as it was. The two queries take a
 * pooled RoomSQLiteQuery, copy cursor rows into new model objects, and close and release both
 * before returning.
 */
package io.calrerex.messenger.database.tables.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ChanelDao on one RoomDatabase. It keeps no row data of its own, only the database and
 * the three statement helpers built once in the constructor.
 */
public final class RoomChannelDaoImpl implements ChanelDao {
  /**
   * Every method opens its transactions and queries on this database. A transaction begun on it
   * must be ended on the same thread, which is why each write pairs beginTransaction with
   * endTransaction in a finally block.
   */
  private final RoomDatabase __db;

  /**
   * Writes a complete row with INSERT OR REPLACE. A model whose id is already stored replaces that
   * row instead of failing on the primary key.
   */
  private final EntityInsertionAdapter<RoomChannelModel> __insertionAdapterOfRoomChannelModel;

  /**
   * Deletes by primary key only. No other field of the passed model takes part in the match.
   */
  private final EntityDeletionOrUpdateAdapter<RoomChannelModel> __deletionAdapterOfRoomChannelModel;

  /**
   * A DELETE with no WHERE clause, used only by clear(). It is acquired and released around each
   * call so its compiled form can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;



  /**
   * Only prepares the statement helpers. No row is read or written until one of the methods below
   * is called.
   */
  public RoomChannelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoomChannelModel = new EntityInsertionAdapter<RoomChannelModel>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the placeholder numbers that bind uses. For example, placeholder
        // 1 is id, 16 is state and 25 is current_seq_gmb. A new column has to be added here, to
        // the count of question marks and to bind, all at the same position.
        return "INSERT OR REPLACE INTO `RoomChanelTableModel` (`id`,`name`,`creator_public`,`joiner_public`,`payment_duration`,`total_duration`,`capacity`,`asset_short_code`,`asset_issuer`,`created_at`,`creator_share_volume`,`joiner_share_volume`,`gm_pub`,`gma_pub`,`gmb_pub`,`state`,`agreement`,`creator_next_bump_sn`,`creator_next_merge_sn`,`joiner_next_bump_sn`,`joiner_next_merge_sn`,`is_owner`,`current_seq_gm`,`current_seq_gma`,`current_seq_gmb`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 25 placeholders from the model's getters, in the column order above. A null
      // field is bound as SQL NULL through bindNull, because bindString does not accept null.
      @Override
      public void bind(SupportSQLiteStatement stmt, RoomChannelModel value) {
        // id is bound with the same null check as the other columns. A null id therefore reaches
        // SQLite as NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getCreatorPublic() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCreatorPublic());
        }
        if (value.getJoinerPublic() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJoinerPublic());
        }
        if (value.getPaymentDuration() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPaymentDuration());
        }
        if (value.getTotalDuration() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTotalDuration());
        }
        if (value.getCapacity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCapacity());
        }
        if (value.getAssetShortCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAssetShortCode());
        }
        if (value.getAssetIssuer() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAssetIssuer());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCreatedAt());
        }
        if (value.getCreatorShareVolume() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCreatorShareVolume());
        }
        if (value.getJoinerShareVolume() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getJoinerShareVolume());
        }
        if (value.getGmPub() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getGmPub());
        }
        if (value.getGmaPub() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getGmaPub());
        }
        if (value.getGmbPub() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGmbPub());
        }
        if (value.getState() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getState());
        }
        if (value.getAgreement() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAgreement());
        }
        if (value.getCreatorNextBumpSn() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCreatorNextBumpSn());
        }
        if (value.getCreatorNextMergeSn() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getCreatorNextMergeSn());
        }
        if (value.getJoinerNextBumpSn() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getJoinerNextBumpSn());
        }
        if (value.getJoinerNextMergeSn() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getJoinerNextMergeSn());
        }
        // is_owner is stored as text, like every other column. Whatever string the model holds is
        // written unchanged.
        if (value.getIsOwner() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getIsOwner());
        }
        // The three current_seq columns are written in the order gm, gma, gmb at placeholders 23
        // to 25, matching the column list above.
        if (value.getCurrentSeqGm() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getCurrentSeqGm());
        }
        if (value.getCurrentSeqGma() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getCurrentSeqGma());
        }
        if (value.getCurrentSeqGmb() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getCurrentSeqGmb());
        }
      }
    };
    // Uses the same null check as the insert adapter, but binds only placeholder 1, the id.
    this.__deletionAdapterOfRoomChannelModel = new EntityDeletionOrUpdateAdapter<RoomChannelModel>(__db) {
      @Override
      public String createQuery() {
        // Matches at most one row because id is the primary key. A model whose id is not stored
        // deletes nothing and raises no error.
        return "DELETE FROM `RoomChanelTableModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomChannelModel value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Shared statement for clear(). Callers must acquire it and release it, as clear() does, so a
    // single compiled copy is reused.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RoomChanelTableModel";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every column maps straight to a String, so no type converter is
   * involved.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final RoomChannelModel member) {
    // Room's check that the caller is not inside a suspending transaction. It throws instead of
    // opening the blocking transaction on the next line.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Insert-or-replace means inserting an existing id overwrites every column of that row. A
      // field that is null in the model becomes NULL in the table.
      __insertionAdapterOfRoomChannelModel.insert(member);
      // Marks the write for commit. If insert throws first, this line is skipped and
      // endTransaction in the finally block rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RoomChannelModel member) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this model's id. It returns a count of removed rows, which is
      // not used here, so deleting a row that does not exist is silent.
      __deletionAdapterOfRoomChannelModel.handle(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally block
    // after it ends. This returns it for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row. The removed-row count is discarded, and an already empty table simply
      // removes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<RoomChannelModel> getAll() {
    final String _sql = "SELECT * FROM RoomChanelTableModel";
    // Takes a query with 0 bind arguments from Room's pool. It must be handed back with release,
    // which the finally block does on every path.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor into memory first, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the row loop. A missing column throws
      // here, so a schema that lacks any of the 25 columns fails instead of yielding half-filled
      // models.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreatorPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_public");
      final int _cursorIndexOfJoinerPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "joiner_public");
      final int _cursorIndexOfPaymentDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_duration");
      final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "total_duration");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "capacity");
      final int _cursorIndexOfAssetShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_short_code");
      final int _cursorIndexOfAssetIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_issuer");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfCreatorShareVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_share_volume");
      final int _cursorIndexOfJoinerShareVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "joiner_share_volume");
      final int _cursorIndexOfGmPub = CursorUtil.getColumnIndexOrThrow(_cursor, "gm_pub");
      final int _cursorIndexOfGmaPub = CursorUtil.getColumnIndexOrThrow(_cursor, "gma_pub");
      final int _cursorIndexOfGmbPub = CursorUtil.getColumnIndexOrThrow(_cursor, "gmb_pub");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAgreement = CursorUtil.getColumnIndexOrThrow(_cursor, "agreement");
      final int _cursorIndexOfCreatorNextBumpSn = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_next_bump_sn");
      final int _cursorIndexOfCreatorNextMergeSn = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_next_merge_sn");
      final int _cursorIndexOfJoinerNextBumpSn = CursorUtil.getColumnIndexOrThrow(_cursor, "joiner_next_bump_sn");
      final int _cursorIndexOfJoinerNextMergeSn = CursorUtil.getColumnIndexOrThrow(_cursor, "joiner_next_merge_sn");
      final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "is_owner");
      final int _cursorIndexOfCurrentSeqGm = CursorUtil.getColumnIndexOrThrow(_cursor, "current_seq_gm");
      final int _cursorIndexOfCurrentSeqGma = CursorUtil.getColumnIndexOrThrow(_cursor, "current_seq_gma");
      final int _cursorIndexOfCurrentSeqGmb = CursorUtil.getColumnIndexOrThrow(_cursor, "current_seq_gmb");
      // The list is sized to the cursor's row count. An empty table gives an empty list, never
      // null.
      final List<RoomChannelModel> _result = new ArrayList<RoomChannelModel>(_cursor.getCount());
      // Each row becomes a new model. Every column is checked with isNull first, so a stored NULL
      // comes back as null and is not read through getString.
      while(_cursor.moveToNext()) {
        final RoomChannelModel _item;
        _item = new RoomChannelModel();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpCreator_public;
        if (_cursor.isNull(_cursorIndexOfCreatorPublic)) {
          _tmpCreator_public = null;
        } else {
          _tmpCreator_public = _cursor.getString(_cursorIndexOfCreatorPublic);
        }
        _item.setCreatorPublic(_tmpCreator_public);
        final String _tmpJoiner_public;
        if (_cursor.isNull(_cursorIndexOfJoinerPublic)) {
          _tmpJoiner_public = null;
        } else {
          _tmpJoiner_public = _cursor.getString(_cursorIndexOfJoinerPublic);
        }
        _item.setJoinerPublic(_tmpJoiner_public);
        final String _tmpPayment_duration;
        if (_cursor.isNull(_cursorIndexOfPaymentDuration)) {
          _tmpPayment_duration = null;
        } else {
          _tmpPayment_duration = _cursor.getString(_cursorIndexOfPaymentDuration);
        }
        _item.setPaymentDuration(_tmpPayment_duration);
        final String _tmpTotal_duration;
        if (_cursor.isNull(_cursorIndexOfTotalDuration)) {
          _tmpTotal_duration = null;
        } else {
          _tmpTotal_duration = _cursor.getString(_cursorIndexOfTotalDuration);
        }
        _item.setTotalDuration(_tmpTotal_duration);
        final String _tmpCapacity;
        if (_cursor.isNull(_cursorIndexOfCapacity)) {
          _tmpCapacity = null;
        } else {
          _tmpCapacity = _cursor.getString(_cursorIndexOfCapacity);
        }
        _item.setCapacity(_tmpCapacity);
        final String _tmpAsset_short_code;
        if (_cursor.isNull(_cursorIndexOfAssetShortCode)) {
          _tmpAsset_short_code = null;
        } else {
          _tmpAsset_short_code = _cursor.getString(_cursorIndexOfAssetShortCode);
        }
        _item.setAssetShortCode(_tmpAsset_short_code);
        final String _tmpAsset_issuer;
        if (_cursor.isNull(_cursorIndexOfAssetIssuer)) {
          _tmpAsset_issuer = null;
        } else {
          _tmpAsset_issuer = _cursor.getString(_cursorIndexOfAssetIssuer);
        }
        _item.setAssetIssuer(_tmpAsset_issuer);
        final String _tmpCreated_at;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreated_at = null;
        } else {
          _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.setCreatedAt(_tmpCreated_at);
        final String _tmpCreator_share_volume;
        if (_cursor.isNull(_cursorIndexOfCreatorShareVolume)) {
          _tmpCreator_share_volume = null;
        } else {
          _tmpCreator_share_volume = _cursor.getString(_cursorIndexOfCreatorShareVolume);
        }
        _item.setCreatorShareVolume(_tmpCreator_share_volume);
        final String _tmpJoiner_share_volume;
        if (_cursor.isNull(_cursorIndexOfJoinerShareVolume)) {
          _tmpJoiner_share_volume = null;
        } else {
          _tmpJoiner_share_volume = _cursor.getString(_cursorIndexOfJoinerShareVolume);
        }
        _item.setJoinerShareVolume(_tmpJoiner_share_volume);
        final String _tmpGm_pub;
        if (_cursor.isNull(_cursorIndexOfGmPub)) {
          _tmpGm_pub = null;
        } else {
          _tmpGm_pub = _cursor.getString(_cursorIndexOfGmPub);
        }
        _item.setGmPub(_tmpGm_pub);
        final String _tmpGma_pub;
        if (_cursor.isNull(_cursorIndexOfGmaPub)) {
          _tmpGma_pub = null;
        } else {
          _tmpGma_pub = _cursor.getString(_cursorIndexOfGmaPub);
        }
        _item.setGmaPub(_tmpGma_pub);
        final String _tmpGmb_pub;
        if (_cursor.isNull(_cursorIndexOfGmbPub)) {
          _tmpGmb_pub = null;
        } else {
          _tmpGmb_pub = _cursor.getString(_cursorIndexOfGmbPub);
        }
        _item.setGmbPub(_tmpGmb_pub);
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        _item.setState(_tmpState);
        final String _tmpAgreement;
        if (_cursor.isNull(_cursorIndexOfAgreement)) {
          _tmpAgreement = null;
        } else {
          _tmpAgreement = _cursor.getString(_cursorIndexOfAgreement);
        }
        _item.setAgreement(_tmpAgreement);
        final String _tmpCreator_next_bump_sn;
        if (_cursor.isNull(_cursorIndexOfCreatorNextBumpSn)) {
          _tmpCreator_next_bump_sn = null;
        } else {
          _tmpCreator_next_bump_sn = _cursor.getString(_cursorIndexOfCreatorNextBumpSn);
        }
        _item.setCreatorNextBumpSn(_tmpCreator_next_bump_sn);
        final String _tmpCreator_next_merge_sn;
        if (_cursor.isNull(_cursorIndexOfCreatorNextMergeSn)) {
          _tmpCreator_next_merge_sn = null;
        } else {
          _tmpCreator_next_merge_sn = _cursor.getString(_cursorIndexOfCreatorNextMergeSn);
        }
        _item.setCreatorNextMergeSn(_tmpCreator_next_merge_sn);
        final String _tmpJoiner_next_bump_sn;
        if (_cursor.isNull(_cursorIndexOfJoinerNextBumpSn)) {
          _tmpJoiner_next_bump_sn = null;
        } else {
          _tmpJoiner_next_bump_sn = _cursor.getString(_cursorIndexOfJoinerNextBumpSn);
        }
        _item.setJoinerNextBumpSn(_tmpJoiner_next_bump_sn);
        final String _tmpJoiner_next_merge_sn;
        if (_cursor.isNull(_cursorIndexOfJoinerNextMergeSn)) {
          _tmpJoiner_next_merge_sn = null;
        } else {
          _tmpJoiner_next_merge_sn = _cursor.getString(_cursorIndexOfJoinerNextMergeSn);
        }
        _item.setJoinerNextMergeSn(_tmpJoiner_next_merge_sn);
        final String _tmpIs_owner;
        if (_cursor.isNull(_cursorIndexOfIsOwner)) {
          _tmpIs_owner = null;
        } else {
          _tmpIs_owner = _cursor.getString(_cursorIndexOfIsOwner);
        }
        _item.setIsOwner(_tmpIs_owner);
        final String _tmpCurrent_seq_gm;
        if (_cursor.isNull(_cursorIndexOfCurrentSeqGm)) {
          _tmpCurrent_seq_gm = null;
        } else {
          _tmpCurrent_seq_gm = _cursor.getString(_cursorIndexOfCurrentSeqGm);
        }
        _item.setCurrentSeqGm(_tmpCurrent_seq_gm);
        final String _tmpCurrent_seq_gma;
        if (_cursor.isNull(_cursorIndexOfCurrentSeqGma)) {
          _tmpCurrent_seq_gma = null;
        } else {
          _tmpCurrent_seq_gma = _cursor.getString(_cursorIndexOfCurrentSeqGma);
        }
        _item.setCurrentSeqGma(_tmpCurrent_seq_gma);
        final String _tmpCurrent_seq_gmb;
        if (_cursor.isNull(_cursorIndexOfCurrentSeqGmb)) {
          _tmpCurrent_seq_gmb = null;
        } else {
          _tmpCurrent_seq_gmb = _cursor.getString(_cursorIndexOfCurrentSeqGmb);
        }
        _item.setCurrentSeqGmb(_tmpCurrent_seq_gmb);
        // Rows are appended in cursor order. The query has no ORDER BY, so callers should not rely
        // on any particular order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run on every path, including when a
      // column lookup above throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RoomChannelModel getById(final String id) {
    final String _sql = "SELECT * FROM RoomChanelTableModel WHERE id = ?";
    // 1 bind argument, the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL. In SQL, id = NULL is never true, so the query matches no row and
    // the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Uses the same by-name column lookup as getAll, so a missing column throws before any row
      // is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreatorPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_public");
      final int _cursorIndexOfJoinerPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "joiner_public");
      final int _cursorIndexOfPaymentDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_duration");
      final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "total_duration");
      final int _cursorIndexOfCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "capacity");
      final int _cursorIndexOfAssetShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_short_code");
      final int _cursorIndexOfAssetIssuer = CursorUtil.getColumnIndexOrThrow(_cursor, "asset_issuer");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfCreatorShareVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_share_volume");
      final int _cursorIndexOfJoinerShareVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "joiner_share_volume");
      final int _cursorIndexOfGmPub = CursorUtil.getColumnIndexOrThrow(_cursor, "gm_pub");
      final int _cursorIndexOfGmaPub = CursorUtil.getColumnIndexOrThrow(_cursor, "gma_pub");
      final int _cursorIndexOfGmbPub = CursorUtil.getColumnIndexOrThrow(_cursor, "gmb_pub");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfAgreement = CursorUtil.getColumnIndexOrThrow(_cursor, "agreement");
      final int _cursorIndexOfCreatorNextBumpSn = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_next_bump_sn");
      final int _cursorIndexOfCreatorNextMergeSn = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_next_merge_sn");
      final int _cursorIndexOfJoinerNextBumpSn = CursorUtil.getColumnIndexOrThrow(_cursor, "joiner_next_bump_sn");
      final int _cursorIndexOfJoinerNextMergeSn = CursorUtil.getColumnIndexOrThrow(_cursor, "joiner_next_merge_sn");
      final int _cursorIndexOfIsOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "is_owner");
      final int _cursorIndexOfCurrentSeqGm = CursorUtil.getColumnIndexOrThrow(_cursor, "current_seq_gm");
      final int _cursorIndexOfCurrentSeqGma = CursorUtil.getColumnIndexOrThrow(_cursor, "current_seq_gma");
      final int _cursorIndexOfCurrentSeqGmb = CursorUtil.getColumnIndexOrThrow(_cursor, "current_seq_gmb");
      final RoomChannelModel _result;
      // Only the first row is read. Because id is the primary key, there is at most one. If there
      // is no row, the result is null.
      if (_cursor.moveToFirst()) {
        _result = new RoomChannelModel();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpCreator_public;
        if (_cursor.isNull(_cursorIndexOfCreatorPublic)) {
          _tmpCreator_public = null;
        } else {
          _tmpCreator_public = _cursor.getString(_cursorIndexOfCreatorPublic);
        }
        _result.setCreatorPublic(_tmpCreator_public);
        final String _tmpJoiner_public;
        if (_cursor.isNull(_cursorIndexOfJoinerPublic)) {
          _tmpJoiner_public = null;
        } else {
          _tmpJoiner_public = _cursor.getString(_cursorIndexOfJoinerPublic);
        }
        _result.setJoinerPublic(_tmpJoiner_public);
        final String _tmpPayment_duration;
        if (_cursor.isNull(_cursorIndexOfPaymentDuration)) {
          _tmpPayment_duration = null;
        } else {
          _tmpPayment_duration = _cursor.getString(_cursorIndexOfPaymentDuration);
        }
        _result.setPaymentDuration(_tmpPayment_duration);
        final String _tmpTotal_duration;
        if (_cursor.isNull(_cursorIndexOfTotalDuration)) {
          _tmpTotal_duration = null;
        } else {
          _tmpTotal_duration = _cursor.getString(_cursorIndexOfTotalDuration);
        }
        _result.setTotalDuration(_tmpTotal_duration);
        final String _tmpCapacity;
        if (_cursor.isNull(_cursorIndexOfCapacity)) {
          _tmpCapacity = null;
        } else {
          _tmpCapacity = _cursor.getString(_cursorIndexOfCapacity);
        }
        _result.setCapacity(_tmpCapacity);
        final String _tmpAsset_short_code;
        if (_cursor.isNull(_cursorIndexOfAssetShortCode)) {
          _tmpAsset_short_code = null;
        } else {
          _tmpAsset_short_code = _cursor.getString(_cursorIndexOfAssetShortCode);
        }
        _result.setAssetShortCode(_tmpAsset_short_code);
        final String _tmpAsset_issuer;
        if (_cursor.isNull(_cursorIndexOfAssetIssuer)) {
          _tmpAsset_issuer = null;
        } else {
          _tmpAsset_issuer = _cursor.getString(_cursorIndexOfAssetIssuer);
        }
        _result.setAssetIssuer(_tmpAsset_issuer);
        final String _tmpCreated_at;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreated_at = null;
        } else {
          _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.setCreatedAt(_tmpCreated_at);
        final String _tmpCreator_share_volume;
        if (_cursor.isNull(_cursorIndexOfCreatorShareVolume)) {
          _tmpCreator_share_volume = null;
        } else {
          _tmpCreator_share_volume = _cursor.getString(_cursorIndexOfCreatorShareVolume);
        }
        _result.setCreatorShareVolume(_tmpCreator_share_volume);
        final String _tmpJoiner_share_volume;
        if (_cursor.isNull(_cursorIndexOfJoinerShareVolume)) {
          _tmpJoiner_share_volume = null;
        } else {
          _tmpJoiner_share_volume = _cursor.getString(_cursorIndexOfJoinerShareVolume);
        }
        _result.setJoinerShareVolume(_tmpJoiner_share_volume);
        final String _tmpGm_pub;
        if (_cursor.isNull(_cursorIndexOfGmPub)) {
          _tmpGm_pub = null;
        } else {
          _tmpGm_pub = _cursor.getString(_cursorIndexOfGmPub);
        }
        _result.setGmPub(_tmpGm_pub);
        final String _tmpGma_pub;
        if (_cursor.isNull(_cursorIndexOfGmaPub)) {
          _tmpGma_pub = null;
        } else {
          _tmpGma_pub = _cursor.getString(_cursorIndexOfGmaPub);
        }
        _result.setGmaPub(_tmpGma_pub);
        final String _tmpGmb_pub;
        if (_cursor.isNull(_cursorIndexOfGmbPub)) {
          _tmpGmb_pub = null;
        } else {
          _tmpGmb_pub = _cursor.getString(_cursorIndexOfGmbPub);
        }
        _result.setGmbPub(_tmpGmb_pub);
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        _result.setState(_tmpState);
        final String _tmpAgreement;
        if (_cursor.isNull(_cursorIndexOfAgreement)) {
          _tmpAgreement = null;
        } else {
          _tmpAgreement = _cursor.getString(_cursorIndexOfAgreement);
        }
        _result.setAgreement(_tmpAgreement);
        final String _tmpCreator_next_bump_sn;
        if (_cursor.isNull(_cursorIndexOfCreatorNextBumpSn)) {
          _tmpCreator_next_bump_sn = null;
        } else {
          _tmpCreator_next_bump_sn = _cursor.getString(_cursorIndexOfCreatorNextBumpSn);
        }
        _result.setCreatorNextBumpSn(_tmpCreator_next_bump_sn);
        final String _tmpCreator_next_merge_sn;
        if (_cursor.isNull(_cursorIndexOfCreatorNextMergeSn)) {
          _tmpCreator_next_merge_sn = null;
        } else {
          _tmpCreator_next_merge_sn = _cursor.getString(_cursorIndexOfCreatorNextMergeSn);
        }
        _result.setCreatorNextMergeSn(_tmpCreator_next_merge_sn);
        final String _tmpJoiner_next_bump_sn;
        if (_cursor.isNull(_cursorIndexOfJoinerNextBumpSn)) {
          _tmpJoiner_next_bump_sn = null;
        } else {
          _tmpJoiner_next_bump_sn = _cursor.getString(_cursorIndexOfJoinerNextBumpSn);
        }
        _result.setJoinerNextBumpSn(_tmpJoiner_next_bump_sn);
        final String _tmpJoiner_next_merge_sn;
        if (_cursor.isNull(_cursorIndexOfJoinerNextMergeSn)) {
          _tmpJoiner_next_merge_sn = null;
        } else {
          _tmpJoiner_next_merge_sn = _cursor.getString(_cursorIndexOfJoinerNextMergeSn);
        }
        _result.setJoinerNextMergeSn(_tmpJoiner_next_merge_sn);
        final String _tmpIs_owner;
        if (_cursor.isNull(_cursorIndexOfIsOwner)) {
          _tmpIs_owner = null;
        } else {
          _tmpIs_owner = _cursor.getString(_cursorIndexOfIsOwner);
        }
        _result.setIsOwner(_tmpIs_owner);
        final String _tmpCurrent_seq_gm;
        if (_cursor.isNull(_cursorIndexOfCurrentSeqGm)) {
          _tmpCurrent_seq_gm = null;
        } else {
          _tmpCurrent_seq_gm = _cursor.getString(_cursorIndexOfCurrentSeqGm);
        }
        _result.setCurrentSeqGm(_tmpCurrent_seq_gm);
        final String _tmpCurrent_seq_gma;
        if (_cursor.isNull(_cursorIndexOfCurrentSeqGma)) {
          _tmpCurrent_seq_gma = null;
        } else {
          _tmpCurrent_seq_gma = _cursor.getString(_cursorIndexOfCurrentSeqGma);
        }
        _result.setCurrentSeqGma(_tmpCurrent_seq_gma);
        final String _tmpCurrent_seq_gmb;
        if (_cursor.isNull(_cursorIndexOfCurrentSeqGmb)) {
          _tmpCurrent_seq_gmb = null;
        } else {
          _tmpCurrent_seq_gmb = _cursor.getString(_cursorIndexOfCurrentSeqGmb);
        }
        _result.setCurrentSeqGmb(_tmpCurrent_seq_gmb);
      } else {
        // Reached both for an unknown id and for a null id, so callers must handle a null return.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The update methods replace the whole row through the insert-or-replace adapter.
  @Override
  public void updateAgreement(RoomChannelModel roomChannelModel) {
    // Like the other update methods, this writes the whole model, not only the agreement. Any
    // field left null is stored as NULL over the previous value, and an id with no stored row is
    // inserted as a new row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRoomChannelModel.insert(roomChannelModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateShares(RoomChannelModel roomChannelModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same full-row insert-or-replace as updateAgreement. The method name does not limit which
      // columns change, so the caller should pass a model loaded with getById and then modified.
      __insertionAdapterOfRoomChannelModel.insert(roomChannelModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOwner(RoomChannelModel roomChannelModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // is_owner is written together with all the other columns. A model built from scratch with
      // only id and isOwner set would null out the rest of the row.
      __insertionAdapterOfRoomChannelModel.insert(roomChannelModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSequences(RoomChannelModel roomChannelModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The three current_seq values are written together with every other column in one
      // statement. Either the whole row is replaced or, on failure, nothing changes.
      __insertionAdapterOfRoomChannelModel.insert(roomChannelModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
