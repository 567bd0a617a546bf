/*
 * Implements CredentialDao on the credential table with three statement adapters that the
 * constructor builds once: insert-or-replace, delete by key and update by key. Each write wraps
 * its adapter call in a transaction, so a batch commits or rolls back as a whole. getCredential
 * defers its SELECT into a Single and rebuilds entities through Converters.
 */
package com.syvatix.sdk.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvatix.sdk.init.LTCredentialEntity;
import com.syvatix.sdk.init.LTCredentialKeyType;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CredentialDao_Impl implements CredentialDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLTCredentialEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLTCredentialEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLTCredentialEntity;

  public CredentialDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Because key is the primary key, INSERT OR REPLACE overwrites an existing row with the same
    // key rather than failing.
    this.__insertionAdapterOfLTCredentialEntity = new EntityInsertionAdapter<LTCredentialEntity>(__db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `credential`(`key`,`value`) VALUES (?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, LTCredentialEntity value) {
        int _tmp;
        // The key must be non-null, because the converter calls getValue on it; a null value is
        // stored as SQL NULL.
        _tmp = Converters.credentialKeyTypeToInt(value.getKey());
        stmt.bindLong(1, _tmp);
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
      }
    };
    this.__deletionAdapterOfLTCredentialEntity = new EntityDeletionOrUpdateAdapter<LTCredentialEntity>(__db) {
      public String createQuery() {
        // Rows are matched on key alone, so the entity's value plays no part in which row is
        // deleted.
        return "DELETE FROM `credential` WHERE `key` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, LTCredentialEntity value) {
        int _tmp;
        _tmp = Converters.credentialKeyTypeToInt(value.getKey());
        stmt.bindLong(1, _tmp);
      }
    };
    this.__updateAdapterOfLTCredentialEntity = new EntityDeletionOrUpdateAdapter<LTCredentialEntity>(__db) {
      public String createQuery() {
        // The key is bound both as the new value and in the WHERE clause, so an update can only
        // change value. An entity whose key has no row updates nothing and counts 0.
        return "UPDATE OR ABORT `credential` SET `key` = ?,`value` = ? WHERE `key` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, LTCredentialEntity value) {
        int _tmp;
        _tmp = Converters.credentialKeyTypeToInt(value.getKey());
        stmt.bindLong(1, _tmp);
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        int _tmp_1;
        _tmp_1 = Converters.credentialKeyTypeToInt(value.getKey());
        stmt.bindLong(3, _tmp_1);
      }
    };
  }

  @Override
  public Long insert(LTCredentialEntity credentialEntity) {
    // setTransactionSuccessful must run before endTransaction for the insert to commit; if an
    // exception skips it, endTransaction rolls back.
    this.__db.beginTransaction();
    try {
      // The key column is a single INTEGER primary key, so SQLite uses it as the rowid and the
      // returned id is the key's int; for example, a key whose value is 3 returns 3.
      long _result = this.__insertionAdapterOfLTCredentialEntity.insertAndReturnId(credentialEntity);
      this.__db.setTransactionSuccessful();
      return (Long)_result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public Long[] insert(List<LTCredentialEntity> credentialEntity) {
    this.__db.beginTransaction();
    try {
      // Returns one id per list element, in list order, and all rows commit or roll back together.
      Long[] _result = this.__insertionAdapterOfLTCredentialEntity.insertAndReturnIdsArrayBox(credentialEntity);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void deleteUsers(LTCredentialEntity... credentialEntity) {
    this.__db.beginTransaction();
    try {
      // Keys that have no matching row are simply ignored.
      this.__deletionAdapterOfLTCredentialEntity.handleMultiple(credentialEntity);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int update(LTCredentialEntity credentialEntity) {
    // Counts the rows changed: 1 when a row with that key exists, otherwise 0.
    int _total = 0;
    this.__db.beginTransaction();
    try {
      _total +=__updateAdapterOfLTCredentialEntity.handle(credentialEntity);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public int update(LTCredentialEntity... credentialEntity) {
    int _total = 0;
    this.__db.beginTransaction();
    try {
      _total +=__updateAdapterOfLTCredentialEntity.handleMultiple(credentialEntity);
      this.__db.setTransactionSuccessful();
      return _total;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public Single<List<LTCredentialEntity>> getCredential() {
    final String _sql = "SELECT * FROM credential";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Nothing runs until subscription, and each subscriber reruns the query on the thread it
    // subscribes on.
    return Single.fromCallable(new Callable<List<LTCredentialEntity>>() {
      public List<LTCredentialEntity> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
          final List<LTCredentialEntity> _result = new ArrayList<LTCredentialEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LTCredentialEntity _item;
            _item = new LTCredentialEntity();
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfKey);
            final LTCredentialKeyType _tmpKey;
            _tmpKey = Converters.fromCredentialKeyType(_tmp);
            _item.setKey(_tmpKey);
            final String _tmpValue;
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
            _item.setValue(_tmpValue);
            _result.add(_item);
          }
          // An empty table gives an empty list here, not an error, because the list is created
          // before the loop.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is released only when this callable is garbage-collected, so it stays
      // usable across repeated subscriptions.
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
