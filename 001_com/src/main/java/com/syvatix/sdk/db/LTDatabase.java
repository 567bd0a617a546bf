/*
 * Room database declaration listing the user and credential entities at schema version 1, with
 * Converters registered for the credential key type. LTDatabase_Impl overrides the placeholder
 * bodies here with the real open helper, invalidation tracker and table clearing.
 */
package com.syvatix.sdk.db;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.syvatix.sdk.init.LTCredentialEntity;
import com.syvatix.sdk.user.UserEntity;

@Database(entities = {UserEntity.class, LTCredentialEntity.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class LTDatabase extends RoomDatabase {

    public abstract UserDao getUserDao();

    public abstract CredentialDao getCredentialDao();

    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return null;
    }

    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        return null;
    }

    public void clearAllTables() {
    }
}
