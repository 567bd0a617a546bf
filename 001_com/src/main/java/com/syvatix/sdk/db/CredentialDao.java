/*
 * Room DAO for the credential table, whose rows are keyed by credential key type;
 * CredentialDao_Impl implements it.
 */
package com.syvatix.sdk.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.syvatix.sdk.init.LTCredentialEntity;

import io.reactivex.Single;

import java.util.List;

@Dao
public interface CredentialDao {

    /**
     * With REPLACE, inserting a key that already exists overwrites that row instead of failing;
     * the row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(LTCredentialEntity credentialEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long[] insert(List<LTCredentialEntity> credentialEntity);

    @Delete
    void deleteUsers(LTCredentialEntity... credentialEntity);

    @Update
    int update(LTCredentialEntity credentialEntity);

    @Update
    int update(LTCredentialEntity... credentialEntity);

    /**
     * The query runs lazily, only when the returned Single is subscribed.
     */
    @Query("SELECT * FROM credential")
    Single<List<LTCredentialEntity>> getCredential();

}
