/*
 * Stores and reads TransactionRecord rows in the TransactionRoomXDRTableModel table through Room,
 * using one insert, two deletes and four queries. Each write runs inside a database transaction
 * that is marked successful only after its statement finishes, so an exception leaves the change
 * to be rolled back when endTransaction runs in finally. Each read binds a pooled RoomSQLiteQuery,
 * looks up every column index once, and copies each column into a new TransactionRecord, turning
 * SQL NULL into a Java null. Compiled statements and queries are borrowed from pools and returned
 * in finally blocks, and each instance method first runs Room's suspending-transaction check.
 */
package io.calrerex.messenger.database.tables.room;

import android.database.Cursor;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransactionDaoImpl implements TransactionDao {
  // Database that every statement and query runs against; the write methods also begin and end
  // their transactions through it.
  private final RoomDatabase __db;

  // Turns one TransactionRecord into an INSERT OR REPLACE row; built once in the constructor and
  // reused by every insert call.
  private final EntityInsertionAdapter<TransactionRecord> __insertionAdapterOfTransactionRoomXDRTableModel;

  // Compiled DELETE for the whole table, acquired and released around each clear call so it is
  // compiled once and then reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Compiled DELETE filtered on channel_id, used by deleteById; its single placeholder is rebound
  // on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChannel;

  public TransactionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder positions 1 to 7 in bind follow the column list in createQuery, so reordering
    // one without the other writes values into the wrong columns.
    this.__insertionAdapterOfTransactionRoomXDRTableModel = new EntityInsertionAdapter<TransactionRecord>(__db) {
      @Override
      public String createQuery() {
        // With hashTx as the primary key, OR REPLACE means inserting a record whose hashTx already
        // exists overwrites that whole row instead of failing.
        return "INSERT OR REPLACE INTO `TransactionRoomXDRTableModel` (`hashTx`,`source_account`,`channel_id`,`sequence_number`,`xdr`,`created_at`,`type`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionRecord value) {
        // Each field is checked because bindString rejects null; a null field is written as SQL
        // NULL instead, and the same pattern repeats for all seven columns.
        if (value.getHashTx() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHashTx());
        }
        if (value.getSourceAccount() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSourceAccount());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChannelId());
        }
        if (value.getSequenceNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSequenceNumber());
        }
        if (value.getXdr() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getXdr());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreatedAt());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TransactionRoomXDRTableModel";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByChannel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TransactionRoomXDRTableModel WHERE channel_id =?";
        return _query;
      }
    };
  }

  // Empty because every column is stored as text and needs no type converter.
  public static List<Class<?>> getConverterClasses() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final TransactionRecord profile) {
    // Room check that this blocking call is not made from within a suspending transaction, done
    // before any database work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the adapter's INSERT OR REPLACE for the single record; if it throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back.
      __insertionAdapterOfTransactionRoomXDRTableModel.insert(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens and released only after it ends, in
    // finally, so it returns to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row regardless of type or channel; the affected-row count that
      // executeUpdateDelete returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TransactionRecord> getAll() {
    // No WHERE or ORDER BY, so every row comes back in whatever order SQLite produces.
    final String _sql = "SELECT * FROM TransactionRoomXDRTableModel";
    // Zero bind arguments; the pooled query object is released in the finally block after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the cursor into memory, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name before the loop; a missing column throws here
      // rather than yielding misplaced values.
      final int _cursorIndexOfHashTx = CursorUtil.getColumnIndexOrThrow(_cursor, "hashTx");
      final int _cursorIndexOfSourceAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_account");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence_number");
      final int _cursorIndexOfXdr = CursorUtil.getColumnIndexOrThrow(_cursor, "xdr");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Sized to the row count, so an empty table yields an empty list, never null.
      final List<TransactionRecord> _result = new ArrayList<TransactionRecord>(_cursor.getCount());
      // Each row becomes a fresh record, and every column goes through an isNull check so SQL NULL
      // is stored as a Java null.
      while(_cursor.moveToNext()) {
        final TransactionRecord _item;
        _item = new TransactionRecord();
        final String _tmpHashTx;
        if (_cursor.isNull(_cursorIndexOfHashTx)) {
          _tmpHashTx = null;
        } else {
          _tmpHashTx = _cursor.getString(_cursorIndexOfHashTx);
        }
        _item.setHashTx(_tmpHashTx);
        final String _tmpSourceAccount;
        if (_cursor.isNull(_cursorIndexOfSourceAccount)) {
          _tmpSourceAccount = null;
        } else {
          _tmpSourceAccount = _cursor.getString(_cursorIndexOfSourceAccount);
        }
        _item.setSourceAccount(_tmpSourceAccount);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        _item.setChannelId(_tmpChannelId);
        final String _tmpSequenceNumber;
        if (_cursor.isNull(_cursorIndexOfSequenceNumber)) {
          _tmpSequenceNumber = null;
        } else {
          _tmpSequenceNumber = _cursor.getString(_cursorIndexOfSequenceNumber);
        }
        _item.setSequenceNumber(_tmpSequenceNumber);
        final String _tmpXdr;
        if (_cursor.isNull(_cursorIndexOfXdr)) {
          _tmpXdr = null;
        } else {
          _tmpXdr = _cursor.getString(_cursorIndexOfXdr);
        }
        _item.setXdr(_tmpXdr);
        final String _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is returned to its pool, on normal return and on
      // exception alike.
      _cursor.close();
      _statement.release();
    }
  }

  // Removes every row whose channel_id equals the argument; matching is on the channel column, not
  // on hashTx.
  @Override
  public void deleteById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChannel.acquire();
    int _argIndex = 1;
    // A null id binds SQL NULL, and channel_id = NULL is never true in SQL, so nothing is deleted
    // in that case.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    // Binding happens before the transaction begins; finally ends the transaction first and then
    // returns the statement to its pool.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByChannel.release(_stmt);
    }
  }

  // Returns a row whose sequence_number matches and whose type is exactly 'merge', or null when
  // none does; rows of other types with the same sequence number are never returned.
  @Override
  public TransactionRecord getBySequenceNumber(final String sequenceNumber) {
    final String _sql = "SELECT * FROM TransactionRoomXDRTableModel WHERE sequence_number =? and type = 'merge' ";
    // One placeholder, bound at index 1 below; a null sequenceNumber binds NULL, which matches no
    // row, so the method then returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sequenceNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sequenceNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHashTx = CursorUtil.getColumnIndexOrThrow(_cursor, "hashTx");
      final int _cursorIndexOfSourceAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_account");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence_number");
      final int _cursorIndexOfXdr = CursorUtil.getColumnIndexOrThrow(_cursor, "xdr");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final TransactionRecord _result;
      // Only the first row is read; with no ORDER BY in the query, which row comes first when
      // several match is left to SQLite.
      if(_cursor.moveToFirst()) {
        _result = new TransactionRecord();
        final String _tmpHashTx;
        if (_cursor.isNull(_cursorIndexOfHashTx)) {
          _tmpHashTx = null;
        } else {
          _tmpHashTx = _cursor.getString(_cursorIndexOfHashTx);
        }
        _result.setHashTx(_tmpHashTx);
        final String _tmpSourceAccount;
        if (_cursor.isNull(_cursorIndexOfSourceAccount)) {
          _tmpSourceAccount = null;
        } else {
          _tmpSourceAccount = _cursor.getString(_cursorIndexOfSourceAccount);
        }
        _result.setSourceAccount(_tmpSourceAccount);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        _result.setChannelId(_tmpChannelId);
        final String _tmpSequenceNumber;
        if (_cursor.isNull(_cursorIndexOfSequenceNumber)) {
          _tmpSequenceNumber = null;
        } else {
          _tmpSequenceNumber = _cursor.getString(_cursorIndexOfSequenceNumber);
        }
        _result.setSequenceNumber(_tmpSequenceNumber);
        final String _tmpXdr;
        if (_cursor.isNull(_cursorIndexOfXdr)) {
          _tmpXdr = null;
        } else {
          _tmpXdr = _cursor.getString(_cursorIndexOfXdr);
        }
        _result.setXdr(_tmpXdr);
        final String _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
      } else {
        // No matching row gives null rather than an empty record.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the 'payment' row with the greatest created_at, or null if no payment row exists.
  @Override
  public TransactionRecord getLast() {
    // created_at is a text column, so DESC compares strings: '2021-05-01' sorts above
    // '2021-04-30', but '9' also sorts above '10'.
    final String _sql = "SELECT * FROM TransactionRoomXDRTableModel WHERE type = 'payment' ORDER BY created_at DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHashTx = CursorUtil.getColumnIndexOrThrow(_cursor, "hashTx");
      final int _cursorIndexOfSourceAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_account");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence_number");
      final int _cursorIndexOfXdr = CursorUtil.getColumnIndexOrThrow(_cursor, "xdr");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final TransactionRecord _result;
      // Only the top row of the sorted result is mapped; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new TransactionRecord();
        final String _tmpHashTx;
        if (_cursor.isNull(_cursorIndexOfHashTx)) {
          _tmpHashTx = null;
        } else {
          _tmpHashTx = _cursor.getString(_cursorIndexOfHashTx);
        }
        _result.setHashTx(_tmpHashTx);
        final String _tmpSourceAccount;
        if (_cursor.isNull(_cursorIndexOfSourceAccount)) {
          _tmpSourceAccount = null;
        } else {
          _tmpSourceAccount = _cursor.getString(_cursorIndexOfSourceAccount);
        }
        _result.setSourceAccount(_tmpSourceAccount);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        _result.setChannelId(_tmpChannelId);
        final String _tmpSequenceNumber;
        if (_cursor.isNull(_cursorIndexOfSequenceNumber)) {
          _tmpSequenceNumber = null;
        } else {
          _tmpSequenceNumber = _cursor.getString(_cursorIndexOfSequenceNumber);
        }
        _result.setSequenceNumber(_tmpSequenceNumber);
        final String _tmpXdr;
        if (_cursor.isNull(_cursorIndexOfXdr)) {
          _tmpXdr = null;
        } else {
          _tmpXdr = _cursor.getString(_cursorIndexOfXdr);
        }
        _result.setXdr(_tmpXdr);
        final String _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one row of type 'agreement', or null when there is none; with no ORDER BY, the row
  // picked when several exist is whichever SQLite returns first.
  @Override
  public TransactionRecord getFirst() {
    final String _sql = "SELECT * FROM TransactionRoomXDRTableModel WHERE type = 'agreement' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHashTx = CursorUtil.getColumnIndexOrThrow(_cursor, "hashTx");
      final int _cursorIndexOfSourceAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "source_account");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence_number");
      final int _cursorIndexOfXdr = CursorUtil.getColumnIndexOrThrow(_cursor, "xdr");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final TransactionRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new TransactionRecord();
        final String _tmpHashTx;
        if (_cursor.isNull(_cursorIndexOfHashTx)) {
          _tmpHashTx = null;
        } else {
          _tmpHashTx = _cursor.getString(_cursorIndexOfHashTx);
        }
        _result.setHashTx(_tmpHashTx);
        final String _tmpSourceAccount;
        if (_cursor.isNull(_cursorIndexOfSourceAccount)) {
          _tmpSourceAccount = null;
        } else {
          _tmpSourceAccount = _cursor.getString(_cursorIndexOfSourceAccount);
        }
        _result.setSourceAccount(_tmpSourceAccount);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        _result.setChannelId(_tmpChannelId);
        final String _tmpSequenceNumber;
        if (_cursor.isNull(_cursorIndexOfSequenceNumber)) {
          _tmpSequenceNumber = null;
        } else {
          _tmpSequenceNumber = _cursor.getString(_cursorIndexOfSequenceNumber);
        }
        _result.setSequenceNumber(_tmpSequenceNumber);
        final String _tmpXdr;
        if (_cursor.isNull(_cursorIndexOfXdr)) {
          _tmpXdr = null;
        } else {
          _tmpXdr = _cursor.getString(_cursorIndexOfXdr);
        }
        _result.setXdr(_tmpXdr);
        final String _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
      } else {
        // An empty result gives null.
        _result = null;
      }
      return _result;
    } finally {
      // The same close-then-release order as the other queries, run on return and on exception.
      _cursor.close();
      _statement.release();
    }
  }
}
