/*
 * Concrete Room database for the user and credential tables. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops and validates both tables and records the schema
 * identity hash. It then passes the configuration to the open-helper factory the builder supplied,
 * which LTDBCipherHelper sets to SQLCipher's. The DAO getters create their implementations lazily
 * and reuse them. clearAllTables empties both tables in one transaction, then checkpoints and
 * vacuums.
 */
package com.syvatix.sdk.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LTDatabase_Impl extends LTDatabase {
  // volatile, so the unsynchronised first read in the getter sees a fully built DAO published by
  // another thread.
  private volatile UserDao _userDao;

  private volatile CredentialDao _credentialDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 must match the @Database version. The two hash strings passed below are the
    // identity and legacy hashes that RoomOpenHelper checks against the value stored in
    // room_master_table when the file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and nullability here must agree with validateMigration below, or
        // opening after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userID` TEXT NOT NULL, `uuid` TEXT, `semiUID` TEXT, `phoneNumber` TEXT, `accountSrc` TEXT, `deviceID` TEXT, `sipServer` TEXT, `sipAccount` TEXT, `sipPassword` TEXT, `xmppServer` TEXT, `xmppApiServer` TEXT, `storageApiServer` TEXT, `storageEndpoint` TEXT, `corpID` TEXT, `updateTime` INTEGER, `videoServers` TEXT, `accessToken` TEXT, `accessTokenTime` INTEGER, `notifyToken` TEXT, `notifyTokenTime` INTEGER, PRIMARY KEY(`userID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `credential` (`key` INTEGER NOT NULL, `value` TEXT, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema hash under the fixed row id 42; it must stay equal to the identity
        // hash passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2d7cd9c8aa5112b9b7d7bd89fc1c638e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `credential`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks registered on the builder and may be null when none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the opened database in RoomDatabase.mDatabase and starts change tracking before
        // the registered callbacks see it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected schema and compares it with what TableInfo.read finds. Any
        // difference in a column's name, type, NOT NULL flag or primary-key position throws
        // IllegalStateException, which stops the database from opening.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(20);
        // userID is NOT NULL and is primary-key column 1; every other column is nullable with
        // position 0, meaning it is not part of the key.
        _columnsUser.put("userID", new TableInfo.Column("userID", "TEXT", true, 1));
        _columnsUser.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
        _columnsUser.put("semiUID", new TableInfo.Column("semiUID", "TEXT", false, 0));
        _columnsUser.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0));
        _columnsUser.put("accountSrc", new TableInfo.Column("accountSrc", "TEXT", false, 0));
        _columnsUser.put("deviceID", new TableInfo.Column("deviceID", "TEXT", false, 0));
        _columnsUser.put("sipServer", new TableInfo.Column("sipServer", "TEXT", false, 0));
        _columnsUser.put("sipAccount", new TableInfo.Column("sipAccount", "TEXT", false, 0));
        _columnsUser.put("sipPassword", new TableInfo.Column("sipPassword", "TEXT", false, 0));
        _columnsUser.put("xmppServer", new TableInfo.Column("xmppServer", "TEXT", false, 0));
        _columnsUser.put("xmppApiServer", new TableInfo.Column("xmppApiServer", "TEXT", false, 0));
        _columnsUser.put("storageApiServer", new TableInfo.Column("storageApiServer", "TEXT", false, 0));
        _columnsUser.put("storageEndpoint", new TableInfo.Column("storageEndpoint", "TEXT", false, 0));
        _columnsUser.put("corpID", new TableInfo.Column("corpID", "TEXT", false, 0));
        _columnsUser.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0));
        _columnsUser.put("videoServers", new TableInfo.Column("videoServers", "TEXT", false, 0));
        _columnsUser.put("accessToken", new TableInfo.Column("accessToken", "TEXT", false, 0));
        _columnsUser.put("accessTokenTime", new TableInfo.Column("accessTokenTime", "INTEGER", false, 0));
        _columnsUser.put("notifyToken", new TableInfo.Column("notifyToken", "TEXT", false, 0));
        _columnsUser.put("notifyTokenTime", new TableInfo.Column("notifyTokenTime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(com.syvatix.sdk.user.UserEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsCredential = new HashMap<String, TableInfo.Column>(2);
        // key is the sole primary key, stored as an INTEGER by Converters.
        _columnsCredential.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsCredential.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCredential = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCredential = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCredential = new TableInfo("credential", _columnsCredential, _foreignKeysCredential, _indicesCredential);
        final TableInfo _existingCredential = TableInfo.read(_db, "credential");
        if (! _infoCredential.equals(_existingCredential)) {
          throw new IllegalStateException("Migration didn't properly handle credential(com.syvatix.sdk.init.LTCredentialEntity).\n"
                  + " Expected:\n" + _infoCredential + "\n"
                  + " Found:\n" + _existingCredential);
        }
      }
    }, "2d7cd9c8aa5112b9b7d7bd89fc1c638e", "f46ffb923d612652cfb7584cb54239b0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder: SupportFactory opens an encrypted file, otherwise Room's
    // default framework helper is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these two tables are watched for changes.
    return new InvalidationTracker(this, "user","credential");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so the tables are emptied together or not at all.
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `credential`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends. A full WAL checkpoint writes the deletions into the main
      // file. VACUUM, which SQLite refuses inside a transaction, is skipped if an outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao getUserDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check stops two threads from each creating one.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public CredentialDao getCredentialDao() {
    if (_credentialDao != null) {
      return _credentialDao;
    } else {
      synchronized(this) {
        if(_credentialDao == null) {
          _credentialDao = new CredentialDao_Impl(this);
        }
        return _credentialDao;
      }
    }
  }
}
