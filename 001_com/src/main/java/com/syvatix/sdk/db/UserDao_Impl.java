/*
 * Stores and reads `user` table rows as UserEntity objects through Room, and hands reads back as
 * RxJava Singles. The constructor builds, against one RoomDatabase, an insert adapter, a whole-row
 * update adapter and five statements that each set one column by userID. Every write begins a
 * transaction on that database, marks it successful only after its statement has run, and ends it
 * in a finally block, so a failure rolls the change back. Reads bind their arguments when the
 * method is called but query only when the Single is subscribed, map each cursor column by name
 * into a UserEntity, and report a missing row as EmptyResultSetException. The placeholder order in
 * each SQL string must match the bind indexes used for it.
 */
package com.syvatix.sdk.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syvatix.sdk.user.UserEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements UserDao over one database. Its only state is the final adapters and statement holders
 * created in the constructor, and the write methods share them.
 */
public final class UserDao_Impl implements UserDao {
    /**
     * Database that every adapter and statement below is created against. The write methods also
     * use it to begin and end their transactions, and the read callables run their queries on it.
     */
    private final RoomDatabase __db;
    /**
     * Writes a whole UserEntity with INSERT OR REPLACE. insert() uses it inside its own
     * transaction and returns the new row id.
     */
    private final EntityInsertionAdapter __insertionAdapterOfUserEntity;
    /**
     * Rewrites every column of the row whose userID matches the entity's userID. update() calls it
     * and returns how many rows changed.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserEntity;
    /**
     * Each SharedSQLiteStatement hands out a reusable compiled statement through acquire(). The
     * matching method must call release() in its finally block so the statement can be handed out
     * again.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateAccessToken;
    private final SharedSQLiteStatement __preparedStmtOfUpdateAccessTokenTime;
    private final SharedSQLiteStatement __preparedStmtOfUpdateNotifyToken;
    private final SharedSQLiteStatement __preparedStmtOfUpdateNotifyTokenTime;
    private final SharedSQLiteStatement __preparedStmtOfUpdateSipPassword;

    public UserDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Under INSERT OR REPLACE, SQLite deletes a row that hits a uniqueness or primary-key
        // conflict and inserts the new one, so saving an existing user overwrites it instead of
        // raising an error.
        this.__insertionAdapterOfUserEntity =
                new EntityInsertionAdapter<UserEntity>(__db) {
                    @Override
                    public String createQuery() {
                        // Lists 20 columns with 20 placeholders. The column order here fixes the
                        // bind indexes 1 to 20 in bind(), so adding or moving a column means
                        // changing both places together.
                        return "INSERT OR REPLACE INTO `user`(`userID`,`uuid`,`semiUID`,`phoneNumber`,`accountSrc`,`deviceID`,`sipServer`,`sipAccount`,`sipPassword`,`xmppServer`,`xmppApiServer`,`storageApiServer`,`storageEndpoint`,`corpID`,`updateTime`,`videoServers`,`accessToken`,`accessTokenTime`,`notifyToken`,`notifyTokenTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, UserEntity value) {
                        // Each reference field is checked for null and bound with bindNull, so the
                        // column stores SQL NULL; only non-null values go to bindString.
                        if (value.getUserID() == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.getUserID());
                        }
                        if (value.getUuid() == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, value.getUuid());
                        }
                        if (value.getSemiUID() == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.getSemiUID());
                        }
                        if (value.getPhoneNumber() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, value.getPhoneNumber());
                        }
                        if (value.getAccountSrc() == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, value.getAccountSrc());
                        }
                        if (value.getDeviceID() == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, value.getDeviceID());
                        }
                        if (value.getSipServer() == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, value.getSipServer());
                        }
                        if (value.getSipAccount() == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, value.getSipAccount());
                        }
                        if (value.getSipPassword() == null) {
                            stmt.bindNull(9);
                        } else {
                            stmt.bindString(9, value.getSipPassword());
                        }
                        if (value.getXmppServer() == null) {
                            stmt.bindNull(10);
                        } else {
                            stmt.bindString(10, value.getXmppServer());
                        }
                        if (value.getXmppApiServer() == null) {
                            stmt.bindNull(11);
                        } else {
                            stmt.bindString(11, value.getXmppApiServer());
                        }
                        if (value.getStorageApiServer() == null) {
                            stmt.bindNull(12);
                        } else {
                            stmt.bindString(12, value.getStorageApiServer());
                        }
                        if (value.getStorageEndpoint() == null) {
                            stmt.bindNull(13);
                        } else {
                            stmt.bindString(13, value.getStorageEndpoint());
                        }
                        if (value.getCorpID() == null) {
                            stmt.bindNull(14);
                        } else {
                            stmt.bindString(14, value.getCorpID());
                        }
                        // updateTime is a boxed Long and bindLong takes a primitive long. Without
                        // this check, auto-unboxing a null value would throw NullPointerException;
                        // the same holds for the two token time fields below.
                        if (value.getUpdateTime() == null) {
                            stmt.bindNull(15);
                        } else {
                            stmt.bindLong(15, value.getUpdateTime());
                        }
                        if (value.getVideoServers() == null) {
                            stmt.bindNull(16);
                        } else {
                            stmt.bindString(16, value.getVideoServers());
                        }
                        if (value.getAccessToken() == null) {
                            stmt.bindNull(17);
                        } else {
                            stmt.bindString(17, value.getAccessToken());
                        }
                        if (value.getAccessTokenTime() == null) {
                            stmt.bindNull(18);
                        } else {
                            stmt.bindLong(18, value.getAccessTokenTime());
                        }
                        if (value.getNotifyToken() == null) {
                            stmt.bindNull(19);
                        } else {
                            stmt.bindString(19, value.getNotifyToken());
                        }
                        if (value.getNotifyTokenTime() == null) {
                            stmt.bindNull(20);
                        } else {
                            stmt.bindLong(20, value.getNotifyTokenTime());
                        }
                    }
                };
        // UPDATE OR ABORT makes a constraint conflict stop the statement and throw, so no row is
        // changed and update()'s transaction ends without being marked successful.
        this.__updateAdapterOfUserEntity =
                new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
                    @Override
                    public String createQuery() {
                        // Has 21 placeholders: the 20 SET values in insert order, then userID
                        // again for the WHERE clause. Because both come from the same entity, an
                        // entity with userID "u1" binds "u1" at index 1 and at index 21, so this
                        // statement cannot move a row to a new userID; an entity whose userID was
                        // changed matches no old row.
                        return "UPDATE OR ABORT `user` SET `userID` = ?,`uuid` = ?,`semiUID` = ?,`phoneNumber` = ?,`accountSrc` = ?,`deviceID` = ?,`sipServer` = ?,`sipAccount` = ?,`sipPassword` = ?,`xmppServer` = ?,`xmppApiServer` = ?,`storageApiServer` = ?,`storageEndpoint` = ?,`corpID` = ?,`updateTime` = ?,`videoServers` = ?,`accessToken` = ?,`accessTokenTime` = ?,`notifyToken` = ?,`notifyTokenTime` = ? WHERE `userID` = ?";
                    }

                    @Override
                    public void bind(SupportSQLiteStatement stmt, UserEntity value) {
                        if (value.getUserID() == null) {
                            stmt.bindNull(1);
                        } else {
                            stmt.bindString(1, value.getUserID());
                        }
                        if (value.getUuid() == null) {
                            stmt.bindNull(2);
                        } else {
                            stmt.bindString(2, value.getUuid());
                        }
                        if (value.getSemiUID() == null) {
                            stmt.bindNull(3);
                        } else {
                            stmt.bindString(3, value.getSemiUID());
                        }
                        if (value.getPhoneNumber() == null) {
                            stmt.bindNull(4);
                        } else {
                            stmt.bindString(4, value.getPhoneNumber());
                        }
                        if (value.getAccountSrc() == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, value.getAccountSrc());
                        }
                        if (value.getDeviceID() == null) {
                            stmt.bindNull(6);
                        } else {
                            stmt.bindString(6, value.getDeviceID());
                        }
                        if (value.getSipServer() == null) {
                            stmt.bindNull(7);
                        } else {
                            stmt.bindString(7, value.getSipServer());
                        }
                        if (value.getSipAccount() == null) {
                            stmt.bindNull(8);
                        } else {
                            stmt.bindString(8, value.getSipAccount());
                        }
                        if (value.getSipPassword() == null) {
                            stmt.bindNull(9);
                        } else {
                            stmt.bindString(9, value.getSipPassword());
                        }
                        if (value.getXmppServer() == null) {
                            stmt.bindNull(10);
                        } else {
                            stmt.bindString(10, value.getXmppServer());
                        }
                        if (value.getXmppApiServer() == null) {
                            stmt.bindNull(11);
                        } else {
                            stmt.bindString(11, value.getXmppApiServer());
                        }
                        if (value.getStorageApiServer() == null) {
                            stmt.bindNull(12);
                        } else {
                            stmt.bindString(12, value.getStorageApiServer());
                        }
                        if (value.getStorageEndpoint() == null) {
                            stmt.bindNull(13);
                        } else {
                            stmt.bindString(13, value.getStorageEndpoint());
                        }
                        if (value.getCorpID() == null) {
                            stmt.bindNull(14);
                        } else {
                            stmt.bindString(14, value.getCorpID());
                        }
                        if (value.getUpdateTime() == null) {
                            stmt.bindNull(15);
                        } else {
                            stmt.bindLong(15, value.getUpdateTime());
                        }
                        if (value.getVideoServers() == null) {
                            stmt.bindNull(16);
                        } else {
                            stmt.bindString(16, value.getVideoServers());
                        }
                        if (value.getAccessToken() == null) {
                            stmt.bindNull(17);
                        } else {
                            stmt.bindString(17, value.getAccessToken());
                        }
                        if (value.getAccessTokenTime() == null) {
                            stmt.bindNull(18);
                        } else {
                            stmt.bindLong(18, value.getAccessTokenTime());
                        }
                        if (value.getNotifyToken() == null) {
                            stmt.bindNull(19);
                        } else {
                            stmt.bindString(19, value.getNotifyToken());
                        }
                        if (value.getNotifyTokenTime() == null) {
                            stmt.bindNull(20);
                        } else {
                            stmt.bindLong(20, value.getNotifyTokenTime());
                        }
                        // Index 21 is the WHERE key and reuses the entity's own userID. A null
                        // userID binds NULL, and `userID = NULL` is never true in SQL, so that
                        // update changes 0 rows.
                        if (value.getUserID() == null) {
                            stmt.bindNull(21);
                        } else {
                            stmt.bindString(21, value.getUserID());
                        }
                    }
                };
        // Each of the five statements below sets a single column of the row matched by userID. The
        // column value is placeholder 1 and the userID is placeholder 2, which is the bind order
        // the update methods follow.
        this.__preparedStmtOfUpdateAccessToken =
                new SharedSQLiteStatement(__db) {
                    @Override
                    public String createQuery() {
                        final String _query = "UPDATE user SET accessToken = ? WHERE userID = ?";
                        return _query;
                    }
                };
        this.__preparedStmtOfUpdateAccessTokenTime =
                new SharedSQLiteStatement(__db) {
                    @Override
                    public String createQuery() {
                        final String _query = "UPDATE user SET accessTokenTime = ? WHERE userID = ?";
                        return _query;
                    }
                };
        this.__preparedStmtOfUpdateNotifyToken =
                new SharedSQLiteStatement(__db) {
                    @Override
                    public String createQuery() {
                        final String _query = "UPDATE user SET notifyToken = ? WHERE userID = ?";
                        return _query;
                    }
                };
        this.__preparedStmtOfUpdateNotifyTokenTime =
                new SharedSQLiteStatement(__db) {
                    @Override
                    public String createQuery() {
                        final String _query = "UPDATE user SET notifyTokenTime = ? WHERE userID = ?";
                        return _query;
                    }
                };
        this.__preparedStmtOfUpdateSipPassword =
                new SharedSQLiteStatement(__db) {
                    @Override
                    public String createQuery() {
                        final String _query = "UPDATE user SET sipPassword = ?  WHERE userID = ?";
                        return _query;
                    }
                };
    }

    /**
     * Returns the row id that insertAndReturnId reports for the written row, boxed to Long. When
     * REPLACE removes an old row first, the id belongs to the newly inserted row.
     */
    @Override
    public Long insert(UserEntity userEntity) {
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfUserEntity.insertAndReturnId(userEntity);
            // Runs only if the insert did not throw. If it did throw, endTransaction in the
            // finally block ends the transaction without this mark, and the write is rolled back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * handle() returns the number of rows the UPDATE changed, so the result is 0 when no row has
     * the entity's userID and 1 when one row matched.
     */
    @Override
    public int update(UserEntity userEntity) {
        __db.beginTransaction();
        try {
            // Starts the row count at 0 and adds the adapter's result, so a single entity gives a
            // count of 0 or 1 here.
            int _total = 0;
            _total += __updateAdapterOfUserEntity.handle(userEntity);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Sets accessToken for one user and returns the number of rows changed. A userId that matches
     * no row returns 0, and a null userId also returns 0 because it is bound as NULL and never
     * equals anything.
     */
    @Override
    public int updateAccessToken(String userId, String accessToken) {
        // The statement is acquired before the transaction begins. The finally block ends the
        // transaction first and then releases the statement, so it is returned even when binding
        // or execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAccessToken.acquire();
        __db.beginTransaction();
        try {
            // Index 1 is the SET value and index 2 the WHERE key, in the same order as the
            // placeholders in the query text. A null accessToken clears the column to NULL.
            int _argIndex = 1;
            if (accessToken == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, accessToken);
            }
            _argIndex = 2;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            // executeUpdateDelete returns the number of rows changed. It runs before
            // setTransactionSuccessful, so an exception here leaves the transaction unmarked and
            // it is rolled back.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateAccessToken.release(_stmt);
        }
    }

    /**
     * Same pattern as updateAccessToken. The time value is a nullable Long: null is written as
     * NULL, and any other value is unboxed and bound with bindLong.
     */
    @Override
    public int updateAccessTokenTime(String userId, Long accessTokenTime) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAccessTokenTime.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (accessTokenTime == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, accessTokenTime);
            }
            _argIndex = 2;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateAccessTokenTime.release(_stmt);
        }
    }

    /**
     * Sets notifyToken for the matching userID and returns the number of rows changed: 0 when
     * userId is null or unknown.
     */
    @Override
    public int updateNotifyToken(String userId, String notifyToken) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotifyToken.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (notifyToken == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, notifyToken);
            }
            _argIndex = 2;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateNotifyToken.release(_stmt);
        }
    }

    /**
     * Writes notifyTokenTime for one user. A null value clears the column rather than storing 0,
     * and the method returns how many rows changed.
     */
    @Override
    public int updateNotifyTokenTime(String userId, Long notifyTokenTime) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotifyTokenTime.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (notifyTokenTime == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, notifyTokenTime);
            }
            _argIndex = 2;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateNotifyTokenTime.release(_stmt);
        }
    }

    /**
     * Replaces sipPassword for the matching userID. A null value clears the column, and the method
     * returns how many rows changed.
     */
    @Override
    public int updateSipPassword(String userId, String sipPassword) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSipPassword.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (sipPassword == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, sipPassword);
            }
            _argIndex = 2;
            if (userId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, userId);
            }
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateSipPassword.release(_stmt);
        }
    }

    /**
     * Builds the Single without touching the database; the SELECT runs each time the Single is
     * subscribed, on the thread that subscription uses. Passing 0 to acquire tells Room the query
     * takes no arguments.
     */
    @Override
    public Single<List<UserEntity>> getUsers() {
        final String _sql = "SELECT * FROM user";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return Single.fromCallable(new Callable<List<UserEntity>>() {
            @Override
            public List<UserEntity> call() throws Exception {
                // Runs the query directly, with no transaction, and returns a cursor that must be
                // closed. The finally block below closes it.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Looks up each column's index by name once before the loop.
                    // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a
                    // column, for example if notifyTokenTime were missing from the schema.
                    final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("userID");
                    final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
                    final int _cursorIndexOfSemiUID = _cursor.getColumnIndexOrThrow("semiUID");
                    final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
                    final int _cursorIndexOfAccountSrc = _cursor.getColumnIndexOrThrow("accountSrc");
                    final int _cursorIndexOfDeviceID = _cursor.getColumnIndexOrThrow("deviceID");
                    final int _cursorIndexOfSipServer = _cursor.getColumnIndexOrThrow("sipServer");
                    final int _cursorIndexOfSipAccount = _cursor.getColumnIndexOrThrow("sipAccount");
                    final int _cursorIndexOfSipPassword = _cursor.getColumnIndexOrThrow("sipPassword");
                    final int _cursorIndexOfXmppServer = _cursor.getColumnIndexOrThrow("xmppServer");
                    final int _cursorIndexOfXmppApiServer = _cursor.getColumnIndexOrThrow("xmppApiServer");
                    final int _cursorIndexOfStorageApiServer = _cursor.getColumnIndexOrThrow("storageApiServer");
                    final int _cursorIndexOfStorageEndpoint = _cursor.getColumnIndexOrThrow("storageEndpoint");
                    final int _cursorIndexOfCorpID = _cursor.getColumnIndexOrThrow("corpID");
                    final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
                    final int _cursorIndexOfVideoServers = _cursor.getColumnIndexOrThrow("videoServers");
                    final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
                    final int _cursorIndexOfAccessTokenTime = _cursor.getColumnIndexOrThrow("accessTokenTime");
                    final int _cursorIndexOfNotifyToken = _cursor.getColumnIndexOrThrow("notifyToken");
                    final int _cursorIndexOfNotifyTokenTime = _cursor.getColumnIndexOrThrow("notifyTokenTime");
                    // Sizes the list to the cursor's row count so it does not grow while rows are
                    // added.
                    final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
                    // The cursor starts before the first row, so each moveToNext visits one row.
                    // An empty table leaves the loop unrun and emits an empty list as a success.
                    while (_cursor.moveToNext()) {
                        final UserEntity _item;
                        _item = new UserEntity();
                        final String _tmpUserID;
                        // getString yields null for a NULL column, so text fields pass through
                        // without a null check.
                        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
                        _item.setUserID(_tmpUserID);
                        final String _tmpUuid;
                        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        _item.setUuid(_tmpUuid);
                        final String _tmpSemiUID;
                        _tmpSemiUID = _cursor.getString(_cursorIndexOfSemiUID);
                        _item.setSemiUID(_tmpSemiUID);
                        final String _tmpPhoneNumber;
                        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
                        _item.setPhoneNumber(_tmpPhoneNumber);
                        final String _tmpAccountSrc;
                        _tmpAccountSrc = _cursor.getString(_cursorIndexOfAccountSrc);
                        _item.setAccountSrc(_tmpAccountSrc);
                        final String _tmpDeviceID;
                        _tmpDeviceID = _cursor.getString(_cursorIndexOfDeviceID);
                        _item.setDeviceID(_tmpDeviceID);
                        final String _tmpSipServer;
                        _tmpSipServer = _cursor.getString(_cursorIndexOfSipServer);
                        _item.setSipServer(_tmpSipServer);
                        final String _tmpSipAccount;
                        _tmpSipAccount = _cursor.getString(_cursorIndexOfSipAccount);
                        _item.setSipAccount(_tmpSipAccount);
                        final String _tmpSipPassword;
                        _tmpSipPassword = _cursor.getString(_cursorIndexOfSipPassword);
                        _item.setSipPassword(_tmpSipPassword);
                        final String _tmpXmppServer;
                        _tmpXmppServer = _cursor.getString(_cursorIndexOfXmppServer);
                        _item.setXmppServer(_tmpXmppServer);
                        final String _tmpXmppApiServer;
                        _tmpXmppApiServer = _cursor.getString(_cursorIndexOfXmppApiServer);
                        _item.setXmppApiServer(_tmpXmppApiServer);
                        final String _tmpStorageApiServer;
                        _tmpStorageApiServer = _cursor.getString(_cursorIndexOfStorageApiServer);
                        _item.setStorageApiServer(_tmpStorageApiServer);
                        final String _tmpStorageEndpoint;
                        _tmpStorageEndpoint = _cursor.getString(_cursorIndexOfStorageEndpoint);
                        _item.setStorageEndpoint(_tmpStorageEndpoint);
                        final String _tmpCorpID;
                        _tmpCorpID = _cursor.getString(_cursorIndexOfCorpID);
                        _item.setCorpID(_tmpCorpID);
                        final Long _tmpUpdateTime;
                        // Numeric columns are checked with isNull first, so a NULL stays null in
                        // the entity instead of being read as a number such as 0. The two token
                        // time fields below use the same check.
                        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                            _tmpUpdateTime = null;
                        } else {
                            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        }
                        _item.setUpdateTime(_tmpUpdateTime);
                        final String _tmpVideoServers;
                        _tmpVideoServers = _cursor.getString(_cursorIndexOfVideoServers);
                        _item.setVideoServers(_tmpVideoServers);
                        final String _tmpAccessToken;
                        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
                        _item.setAccessToken(_tmpAccessToken);
                        final Long _tmpAccessTokenTime;
                        if (_cursor.isNull(_cursorIndexOfAccessTokenTime)) {
                            _tmpAccessTokenTime = null;
                        } else {
                            _tmpAccessTokenTime = _cursor.getLong(_cursorIndexOfAccessTokenTime);
                        }
                        _item.setAccessTokenTime(_tmpAccessTokenTime);
                        final String _tmpNotifyToken;
                        _tmpNotifyToken = _cursor.getString(_cursorIndexOfNotifyToken);
                        _item.setNotifyToken(_tmpNotifyToken);
                        final Long _tmpNotifyTokenTime;
                        if (_cursor.isNull(_cursorIndexOfNotifyTokenTime)) {
                            _tmpNotifyTokenTime = null;
                        } else {
                            _tmpNotifyTokenTime = _cursor.getLong(_cursorIndexOfNotifyTokenTime);
                        }
                        _item.setNotifyTokenTime(_tmpNotifyTokenTime);
                        _result.add(_item);
                    }
                    if(_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when a column lookup or mapping
                    // step throws. The exception still reaches the subscriber as an error.
                    _cursor.close();
                }
            }

            // Returns the pooled query to Room only when the garbage collector finalizes the
            // Callable, not after each run. That timing lets the same Single be subscribed again
            // with the same statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Binds userId when getUser is called, not when the Single is subscribed. A later subscription
     * therefore still looks up the id passed at creation.
     */
    @Override
    public Single<UserEntity> getUser(String userId) {
        final String _sql = "SELECT * FROM user WHERE userID=?";
        // The 1 tells Room the query has one argument slot, which is filled at index 1 just below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null userId binds NULL, and `userID=NULL` matches no row, so that Single ends in
        // EmptyResultSetException.
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        return Single.fromCallable(new Callable<UserEntity>() {
            @Override
            public UserEntity call() throws Exception {
                // Runs the query on the subscribing thread and returns a cursor positioned before
                // the first matching row.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("userID");
                    final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
                    final int _cursorIndexOfSemiUID = _cursor.getColumnIndexOrThrow("semiUID");
                    final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
                    final int _cursorIndexOfAccountSrc = _cursor.getColumnIndexOrThrow("accountSrc");
                    final int _cursorIndexOfDeviceID = _cursor.getColumnIndexOrThrow("deviceID");
                    final int _cursorIndexOfSipServer = _cursor.getColumnIndexOrThrow("sipServer");
                    final int _cursorIndexOfSipAccount = _cursor.getColumnIndexOrThrow("sipAccount");
                    final int _cursorIndexOfSipPassword = _cursor.getColumnIndexOrThrow("sipPassword");
                    final int _cursorIndexOfXmppServer = _cursor.getColumnIndexOrThrow("xmppServer");
                    final int _cursorIndexOfXmppApiServer = _cursor.getColumnIndexOrThrow("xmppApiServer");
                    final int _cursorIndexOfStorageApiServer = _cursor.getColumnIndexOrThrow("storageApiServer");
                    final int _cursorIndexOfStorageEndpoint = _cursor.getColumnIndexOrThrow("storageEndpoint");
                    final int _cursorIndexOfCorpID = _cursor.getColumnIndexOrThrow("corpID");
                    final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
                    final int _cursorIndexOfVideoServers = _cursor.getColumnIndexOrThrow("videoServers");
                    final int _cursorIndexOfAccessToken = _cursor.getColumnIndexOrThrow("accessToken");
                    final int _cursorIndexOfAccessTokenTime = _cursor.getColumnIndexOrThrow("accessTokenTime");
                    final int _cursorIndexOfNotifyToken = _cursor.getColumnIndexOrThrow("notifyToken");
                    final int _cursorIndexOfNotifyTokenTime = _cursor.getColumnIndexOrThrow("notifyTokenTime");
                    final UserEntity _result;
                    // Reads only the first matching row. If several rows shared a userID, the
                    // others would be ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new UserEntity();
                        final String _tmpUserID;
                        _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
                        _result.setUserID(_tmpUserID);
                        final String _tmpUuid;
                        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        _result.setUuid(_tmpUuid);
                        final String _tmpSemiUID;
                        _tmpSemiUID = _cursor.getString(_cursorIndexOfSemiUID);
                        _result.setSemiUID(_tmpSemiUID);
                        final String _tmpPhoneNumber;
                        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
                        _result.setPhoneNumber(_tmpPhoneNumber);
                        final String _tmpAccountSrc;
                        _tmpAccountSrc = _cursor.getString(_cursorIndexOfAccountSrc);
                        _result.setAccountSrc(_tmpAccountSrc);
                        final String _tmpDeviceID;
                        _tmpDeviceID = _cursor.getString(_cursorIndexOfDeviceID);
                        _result.setDeviceID(_tmpDeviceID);
                        final String _tmpSipServer;
                        _tmpSipServer = _cursor.getString(_cursorIndexOfSipServer);
                        _result.setSipServer(_tmpSipServer);
                        final String _tmpSipAccount;
                        _tmpSipAccount = _cursor.getString(_cursorIndexOfSipAccount);
                        _result.setSipAccount(_tmpSipAccount);
                        final String _tmpSipPassword;
                        _tmpSipPassword = _cursor.getString(_cursorIndexOfSipPassword);
                        _result.setSipPassword(_tmpSipPassword);
                        final String _tmpXmppServer;
                        _tmpXmppServer = _cursor.getString(_cursorIndexOfXmppServer);
                        _result.setXmppServer(_tmpXmppServer);
                        final String _tmpXmppApiServer;
                        _tmpXmppApiServer = _cursor.getString(_cursorIndexOfXmppApiServer);
                        _result.setXmppApiServer(_tmpXmppApiServer);
                        final String _tmpStorageApiServer;
                        _tmpStorageApiServer = _cursor.getString(_cursorIndexOfStorageApiServer);
                        _result.setStorageApiServer(_tmpStorageApiServer);
                        final String _tmpStorageEndpoint;
                        _tmpStorageEndpoint = _cursor.getString(_cursorIndexOfStorageEndpoint);
                        _result.setStorageEndpoint(_tmpStorageEndpoint);
                        final String _tmpCorpID;
                        _tmpCorpID = _cursor.getString(_cursorIndexOfCorpID);
                        _result.setCorpID(_tmpCorpID);
                        final Long _tmpUpdateTime;
                        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                            _tmpUpdateTime = null;
                        } else {
                            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        }
                        _result.setUpdateTime(_tmpUpdateTime);
                        final String _tmpVideoServers;
                        _tmpVideoServers = _cursor.getString(_cursorIndexOfVideoServers);
                        _result.setVideoServers(_tmpVideoServers);
                        final String _tmpAccessToken;
                        _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
                        _result.setAccessToken(_tmpAccessToken);
                        final Long _tmpAccessTokenTime;
                        if (_cursor.isNull(_cursorIndexOfAccessTokenTime)) {
                            _tmpAccessTokenTime = null;
                        } else {
                            _tmpAccessTokenTime = _cursor.getLong(_cursorIndexOfAccessTokenTime);
                        }
                        _result.setAccessTokenTime(_tmpAccessTokenTime);
                        final String _tmpNotifyToken;
                        _tmpNotifyToken = _cursor.getString(_cursorIndexOfNotifyToken);
                        _result.setNotifyToken(_tmpNotifyToken);
                        final Long _tmpNotifyTokenTime;
                        if (_cursor.isNull(_cursorIndexOfNotifyTokenTime)) {
                            _tmpNotifyTokenTime = null;
                        } else {
                            _tmpNotifyTokenTime = _cursor.getLong(_cursorIndexOfNotifyTokenTime);
                        }
                        _result.setNotifyTokenTime(_tmpNotifyTokenTime);
                    } else {
                        // No matching row leaves the result null. The check below turns that into
                        // EmptyResultSetException, so a missing user reaches the subscriber
                        // through onError, never as a null value.
                        _result = null;
                    }
                    if(_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    // Returns the filled entity as the Single's success value. The cursor is still
                    // closed by the finally block.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // As in getUsers, the pooled query is released only when this Callable is finalized,
            // so resubscribing reuses the bound userId.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Emits true or false for whether any row has this userID. A missing user is a normal false
     * result, not an error as it is in getUser.
     */
    @Override
    public Single<Boolean> isUserExist(String userId) {
        // EXISTS yields a single integer column: 1 if the inner SELECT finds a row, and 0 if it
        // finds none.
        final String _sql = "SELECT EXISTS(SELECT * FROM user WHERE userID=?)";
        // Like getUser, this acquires one argument slot and binds userId immediately, so the id is
        // fixed when the method is called.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    final Boolean _result;
                    // Reads column 0 of the single result row. If the row or its value were
                    // absent, the result would stay null and the check below would raise
                    // EmptyResultSetException.
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        if (_tmp == null) {
                            _result = null;
                        } else {
                            // Any non-zero value counts as true. For example, a database with row
                            // "u1" gives 1 for "u1", so the Single emits true; "u2" gives 0 and
                            // emits false.
                            _result = _tmp != 0;
                        }
                    } else {
                        _result = null;
                    }
                    if(_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor whether the callable returns a value or
                    // throws.
                    _cursor.close();
                }
            }

            // Returns the pooled query to Room only when this Callable is garbage collected,
            // matching the two read methods above.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
