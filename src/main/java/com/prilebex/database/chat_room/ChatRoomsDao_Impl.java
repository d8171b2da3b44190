/*
 * Stores chat rooms in the SQLite table chat_room and reads them back, turning each ChatRoomEntity
 * into twelve columns and the reverse. The constructor builds one insert adapter, one update
 * adapter and two delete statements, and every write method reuses these. Each write runs in its
 * own transaction, so a failure part-way leaves the table unchanged. Reads come in three forms
 * that share the same row-to-entity mapping: a Flow that queries again whenever chat_room changes,
 * a list read once, and a single lookup by roomId. Two converter instances are shared by all reads
 * and writes, so users and currentUser are written and parsed in the same string format.
 */
package com.prilebex.database.chat_room;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.prilebex.database.messages.MessageTimeEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class ChatRoomsDao_Impl extends ChatRoomsDao {
  /**
   * Every statement, query and transaction in this class runs against this database, including the
   * shared statements built with it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert. Its bind method fills the twelve placeholders of the INSERT OR
   * REPLACE statement from one entity at a time.
   */
  private final EntityInsertionAdapter<ChatRoomEntity> __insertionAdapterOfChatRoomEntity;

  /**
   * Turns the room's user list into the users column text (fromObj) and back (toObj). Both
   * directions use this single instance, so writes and reads stay in step.
   */
  private final ChatRoomUserListTypeConverter __chatRoomUserListTypeConverter = new ChatRoomUserListTypeConverter();

  /**
   * Does the same as the list converter, but for the single currentUser value.
   */
  private final ChatRoomUserTypeConverter __chatRoomUserTypeConverter = new ChatRoomUserTypeConverter();

  /**
   * Updates the existing row whose roomId equals the entity's own roomId.
   */
  private final EntityDeletionOrUpdateAdapter<ChatRoomEntity> __updateAdapterOfChatRoomEntity;

  /**
   * Compiled once and lent out through acquire and release, so repeated calls don't compile the
   * SQL again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllChatRooms;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChatRoomById;

  public ChatRoomsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRoomEntity = new EntityInsertionAdapter<ChatRoomEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 12. If a column is reordered or added, the
        // bind method below must change with it.
        return "INSERT OR REPLACE INTO `chat_room` (`roomId`,`lastMessageType`,`lastMessageText`,`users`,`currentUser`,`type`,`lastMsgSenderId`,`roomName`,`roomAvatar`,`seconds`,`nanoSeconds`,`milliseconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomEntity value) {
        // Each nullable text field is bound as SQL NULL when it is null. Otherwise it is bound as
        // a string at its fixed index.
        if (value.getRoomId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRoomId());
        }
        // lastMessageType and type are primitive ints, so they have no null case and are always
        // bound as numbers.
        stmt.bindLong(2, value.getLastMessageType());
        if (value.getLastMessageText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastMessageText());
        }
        final String _tmp;
        // The converter's output is stored as-is. If it returns null, the users column holds NULL.
        _tmp = __chatRoomUserListTypeConverter.fromObj(value.getUsers());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __chatRoomUserTypeConverter.fromObj(value.getCurrentUser());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        stmt.bindLong(6, value.getType());
        if (value.getLastMsgSenderId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastMsgSenderId());
        }
        if (value.getRoomName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRoomName());
        }
        if (value.getRoomAvatar() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRoomAvatar());
        }
        // The embedded time is split into three columns. A null time writes NULL to all three, and
        // the read side turns that back into a null time.
        final MessageTimeEntity _tmp_2 = value.getLastMessageTime();
        if (_tmp_2 != null) {
          stmt.bindLong(10, _tmp_2.getSeconds());
          stmt.bindLong(11, _tmp_2.getNanoSeconds());
          stmt.bindLong(12, _tmp_2.getMilliseconds());
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
      }
    };
    this.__updateAdapterOfChatRoomEntity = new EntityDeletionOrUpdateAdapter<ChatRoomEntity>(__db) {
      @Override
      public String createQuery() {
        // On a constraint violation, OR ABORT stops this statement with an error. updateChatRoom
        // then never marks the transaction successful, so the change is rolled back.
        return "UPDATE OR ABORT `chat_room` SET `roomId` = ?,`lastMessageType` = ?,`lastMessageText` = ?,`users` = ?,`currentUser` = ?,`type` = ?,`lastMsgSenderId` = ?,`roomName` = ?,`roomAvatar` = ?,`seconds` = ?,`nanoSeconds` = ?,`milliseconds` = ? WHERE `roomId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoomEntity value) {
        if (value.getRoomId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRoomId());
        }
        stmt.bindLong(2, value.getLastMessageType());
        if (value.getLastMessageText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastMessageText());
        }
        final String _tmp;
        _tmp = __chatRoomUserListTypeConverter.fromObj(value.getUsers());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __chatRoomUserTypeConverter.fromObj(value.getCurrentUser());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        stmt.bindLong(6, value.getType());
        if (value.getLastMsgSenderId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastMsgSenderId());
        }
        if (value.getRoomName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRoomName());
        }
        if (value.getRoomAvatar() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRoomAvatar());
        }
        final MessageTimeEntity _tmp_2 = value.getLastMessageTime();
        if (_tmp_2 != null) {
          stmt.bindLong(10, _tmp_2.getSeconds());
          stmt.bindLong(11, _tmp_2.getNanoSeconds());
          stmt.bindLong(12, _tmp_2.getMilliseconds());
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
        // Placeholder 13 is the WHERE key and is bound from the same roomId as column 1. An update
        // can therefore never move a row to a new roomId. A null roomId makes "roomId = NULL",
        // which matches no row, so nothing is updated.
        if (value.getRoomId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getRoomId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllChatRooms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from chat_room";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteChatRoomById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chat_room WHERE roomId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertList(final List<ChatRoomEntity> list) {
    // Room rejects this blocking call if it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the insert statement once for each element. Inside one transaction the whole list is
      // stored or none of it is, and an empty list just commits an empty transaction.
      __insertionAdapterOfChatRoomEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRoom(final ChatRoomEntity room) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatRoomEntity.insert(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateChatRoom(final ChatRoomEntity room) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, and that number is dropped here. A room with no
      // matching row updates nothing and raises no error.
      __updateAdapterOfChatRoomEntity.handle(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<ChatRoomEntity> chatRooms) {
    __db.beginTransaction();
    try {
      // The body of this call is the parent class's insertAll. Running it inside this transaction
      // makes all of its writes commit together. An exception skips setTransactionSuccessful, so
      // endTransaction rolls everything back.
      super.insertAll(chatRooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllChatRooms() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction begins. It goes back in the finally block
    // after endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllChatRooms.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllChatRooms.release(_stmt);
    }
  }

  @Override
  public Object deleteChatRoomById(final String id, Continuation<? super Unit> continuation) {
    // With true, CoroutinesRoom.execute runs the callable inside a transaction, off the caller's
    // thread, and suspends the caller until it ends. The return type is Object because a suspend
    // function may hand back a suspension marker instead of Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChatRoomById.acquire();
        int _argIndex = 1;
        // A null id is bound as NULL. "roomId = NULL" is never true in SQL, so nothing is deleted.
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // The return happens inside try. The finally block still ends the transaction and
          // returns the shared statement before Unit reaches the caller.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteChatRoomById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<ChatRoomEntity>> getAllChatRooms() {
    // Newest first. SQLite sorts NULL below every number, so rooms with milliseconds 300, NULL and
    // 100 come out in the order 300, 100, NULL.
    final String _sql = "SELECT * FROM chat_room ORDER BY milliseconds DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query runs outside a transaction. The Flow watches the chat_room table and
    // runs call() again after each change, emitting a fresh list each time.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"chat_room"}, new Callable<List<ChatRoomEntity>>() {
      @Override
      public List<ChatRoomEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so the order of SELECT * does not matter. A
          // missing column throws here, before any row is read.
          final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
          final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
          final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
          final int _cursorIndexOfUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "users");
          final int _cursorIndexOfCurrentUser = CursorUtil.getColumnIndexOrThrow(_cursor, "currentUser");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLastMsgSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMsgSenderId");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "roomName");
          final int _cursorIndexOfRoomAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "roomAvatar");
          final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
          final int _cursorIndexOfNanoSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "nanoSeconds");
          final int _cursorIndexOfMilliseconds = CursorUtil.getColumnIndexOrThrow(_cursor, "milliseconds");
          // Capacity is set to the row count, so the list never grows while it is filled.
          final List<ChatRoomEntity> _result = new ArrayList<ChatRoomEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChatRoomEntity _item;
            final String _tmpRoomId;
            if (_cursor.isNull(_cursorIndexOfRoomId)) {
              _tmpRoomId = null;
            } else {
              _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
            }
            final int _tmpLastMessageType;
            _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
            final String _tmpLastMessageText;
            if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
              _tmpLastMessageText = null;
            } else {
              _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
            }
            final List<ChatRoomUserEntity> _tmpUsers;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUsers)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUsers);
            }
            // toObj is called even when the column is NULL. The converter alone decides what a
            // null string becomes.
            _tmpUsers = __chatRoomUserListTypeConverter.toObj(_tmp);
            final ChatRoomUserEntity _tmpCurrentUser;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCurrentUser)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCurrentUser);
            }
            _tmpCurrentUser = __chatRoomUserTypeConverter.toObj(_tmp_1);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpLastMsgSenderId;
            if (_cursor.isNull(_cursorIndexOfLastMsgSenderId)) {
              _tmpLastMsgSenderId = null;
            } else {
              _tmpLastMsgSenderId = _cursor.getString(_cursorIndexOfLastMsgSenderId);
            }
            final String _tmpRoomName;
            if (_cursor.isNull(_cursorIndexOfRoomName)) {
              _tmpRoomName = null;
            } else {
              _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            }
            final String _tmpRoomAvatar;
            if (_cursor.isNull(_cursorIndexOfRoomAvatar)) {
              _tmpRoomAvatar = null;
            } else {
              _tmpRoomAvatar = _cursor.getString(_cursorIndexOfRoomAvatar);
            }
            final MessageTimeEntity _tmpLastMessageTime;
            // A null time is built only when all three columns are NULL. If any one holds a value,
            // all three are read. For example, seconds 12, nanoSeconds 500 and milliseconds 12000
            // give MessageTimeEntity(12, 500, 12000).
            if (_cursor.isNull(_cursorIndexOfSeconds) && _cursor.isNull(_cursorIndexOfNanoSeconds) && _cursor.isNull(_cursorIndexOfMilliseconds)) {
              _tmpLastMessageTime = null;
            } else {
              final long _tmpSeconds;
              _tmpSeconds = _cursor.getLong(_cursorIndexOfSeconds);
              final int _tmpNanoSeconds;
              _tmpNanoSeconds = _cursor.getInt(_cursorIndexOfNanoSeconds);
              final long _tmpMilliseconds;
              _tmpMilliseconds = _cursor.getLong(_cursorIndexOfMilliseconds);
              _tmpLastMessageTime = new MessageTimeEntity(_tmpSeconds,_tmpNanoSeconds,_tmpMilliseconds);
            }
            // The constructor's argument order differs from the column order: lastMessageTime
            // comes second, not last.
            _item = new ChatRoomEntity(_tmpRoomId,_tmpLastMessageTime,_tmpLastMessageType,_tmpLastMessageText,_tmpUsers,_tmpCurrentUser,_tmpType,_tmpLastMsgSenderId,_tmpRoomName,_tmpRoomAvatar);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The same statement is reused each time the Flow queries again, so it cannot be released
      // after one run. It goes back to Room's pool only when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<ChatRoomEntity> getChatRoomsList() {
    // Same query and ordering as getAllChatRooms, but it runs once on the calling thread and
    // returns a plain list.
    final String _sql = "SELECT * FROM chat_room ORDER BY milliseconds DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied. It stays open until the finally block closes it after
    // mapping.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
      final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
      final int _cursorIndexOfUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "users");
      final int _cursorIndexOfCurrentUser = CursorUtil.getColumnIndexOrThrow(_cursor, "currentUser");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLastMsgSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMsgSenderId");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "roomName");
      final int _cursorIndexOfRoomAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "roomAvatar");
      final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
      final int _cursorIndexOfNanoSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "nanoSeconds");
      final int _cursorIndexOfMilliseconds = CursorUtil.getColumnIndexOrThrow(_cursor, "milliseconds");
      final List<ChatRoomEntity> _result = new ArrayList<ChatRoomEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatRoomEntity _item;
        final String _tmpRoomId;
        if (_cursor.isNull(_cursorIndexOfRoomId)) {
          _tmpRoomId = null;
        } else {
          _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        }
        final int _tmpLastMessageType;
        _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
        final String _tmpLastMessageText;
        if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
          _tmpLastMessageText = null;
        } else {
          _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
        }
        final List<ChatRoomUserEntity> _tmpUsers;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfUsers)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUsers);
        }
        _tmpUsers = __chatRoomUserListTypeConverter.toObj(_tmp);
        final ChatRoomUserEntity _tmpCurrentUser;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCurrentUser)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCurrentUser);
        }
        _tmpCurrentUser = __chatRoomUserTypeConverter.toObj(_tmp_1);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpLastMsgSenderId;
        if (_cursor.isNull(_cursorIndexOfLastMsgSenderId)) {
          _tmpLastMsgSenderId = null;
        } else {
          _tmpLastMsgSenderId = _cursor.getString(_cursorIndexOfLastMsgSenderId);
        }
        final String _tmpRoomName;
        if (_cursor.isNull(_cursorIndexOfRoomName)) {
          _tmpRoomName = null;
        } else {
          _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
        }
        final String _tmpRoomAvatar;
        if (_cursor.isNull(_cursorIndexOfRoomAvatar)) {
          _tmpRoomAvatar = null;
        } else {
          _tmpRoomAvatar = _cursor.getString(_cursorIndexOfRoomAvatar);
        }
        final MessageTimeEntity _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfSeconds) && _cursor.isNull(_cursorIndexOfNanoSeconds) && _cursor.isNull(_cursorIndexOfMilliseconds)) {
          _tmpLastMessageTime = null;
        } else {
          final long _tmpSeconds;
          _tmpSeconds = _cursor.getLong(_cursorIndexOfSeconds);
          final int _tmpNanoSeconds;
          _tmpNanoSeconds = _cursor.getInt(_cursorIndexOfNanoSeconds);
          final long _tmpMilliseconds;
          _tmpMilliseconds = _cursor.getLong(_cursorIndexOfMilliseconds);
          _tmpLastMessageTime = new MessageTimeEntity(_tmpSeconds,_tmpNanoSeconds,_tmpMilliseconds);
        }
        _item = new ChatRoomEntity(_tmpRoomId,_tmpLastMessageTime,_tmpLastMessageType,_tmpLastMessageText,_tmpUsers,_tmpCurrentUser,_tmpType,_tmpLastMsgSenderId,_tmpRoomName,_tmpRoomAvatar);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query runs only once, so the statement goes back to the pool right after its cursor is
      // closed.
      _statement.release();
    }
  }

  @Override
  public ChatRoomEntity getChatRoomById(final String id) {
    final String _sql = "SELECT * FROM chat_room WHERE roomId = ?";
    // The 1 reserves one argument slot, for the roomId placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
      final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageText");
      final int _cursorIndexOfUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "users");
      final int _cursorIndexOfCurrentUser = CursorUtil.getColumnIndexOrThrow(_cursor, "currentUser");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLastMsgSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMsgSenderId");
      final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "roomName");
      final int _cursorIndexOfRoomAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "roomAvatar");
      final int _cursorIndexOfSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "seconds");
      final int _cursorIndexOfNanoSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "nanoSeconds");
      final int _cursorIndexOfMilliseconds = CursorUtil.getColumnIndexOrThrow(_cursor, "milliseconds");
      final ChatRoomEntity _result;
      // Only the first row is read. If there is no row, the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpRoomId;
        if (_cursor.isNull(_cursorIndexOfRoomId)) {
          _tmpRoomId = null;
        } else {
          _tmpRoomId = _cursor.getString(_cursorIndexOfRoomId);
        }
        final int _tmpLastMessageType;
        _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
        final String _tmpLastMessageText;
        if (_cursor.isNull(_cursorIndexOfLastMessageText)) {
          _tmpLastMessageText = null;
        } else {
          _tmpLastMessageText = _cursor.getString(_cursorIndexOfLastMessageText);
        }
        final List<ChatRoomUserEntity> _tmpUsers;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfUsers)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfUsers);
        }
        _tmpUsers = __chatRoomUserListTypeConverter.toObj(_tmp);
        final ChatRoomUserEntity _tmpCurrentUser;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCurrentUser)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCurrentUser);
        }
        _tmpCurrentUser = __chatRoomUserTypeConverter.toObj(_tmp_1);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpLastMsgSenderId;
        if (_cursor.isNull(_cursorIndexOfLastMsgSenderId)) {
          _tmpLastMsgSenderId = null;
        } else {
          _tmpLastMsgSenderId = _cursor.getString(_cursorIndexOfLastMsgSenderId);
        }
        final String _tmpRoomName;
        if (_cursor.isNull(_cursorIndexOfRoomName)) {
          _tmpRoomName = null;
        } else {
          _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
        }
        final String _tmpRoomAvatar;
        if (_cursor.isNull(_cursorIndexOfRoomAvatar)) {
          _tmpRoomAvatar = null;
        } else {
          _tmpRoomAvatar = _cursor.getString(_cursorIndexOfRoomAvatar);
        }
        final MessageTimeEntity _tmpLastMessageTime;
        if (_cursor.isNull(_cursorIndexOfSeconds) && _cursor.isNull(_cursorIndexOfNanoSeconds) && _cursor.isNull(_cursorIndexOfMilliseconds)) {
          _tmpLastMessageTime = null;
        } else {
          final long _tmpSeconds;
          _tmpSeconds = _cursor.getLong(_cursorIndexOfSeconds);
          final int _tmpNanoSeconds;
          _tmpNanoSeconds = _cursor.getInt(_cursorIndexOfNanoSeconds);
          final long _tmpMilliseconds;
          _tmpMilliseconds = _cursor.getLong(_cursorIndexOfMilliseconds);
          _tmpLastMessageTime = new MessageTimeEntity(_tmpSeconds,_tmpNanoSeconds,_tmpMilliseconds);
        }
        _result = new ChatRoomEntity(_tmpRoomId,_tmpLastMessageTime,_tmpLastMessageType,_tmpLastMessageText,_tmpUsers,_tmpCurrentUser,_tmpType,_tmpLastMsgSenderId,_tmpRoomName,_tmpRoomAvatar);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Both converters are created as fields of this class, so the list is empty and no converter has
   * to be supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
