/*
 * Room DAO for the user table, keyed by userID. Reads are wrapped in RxJava Singles, and writes
 * return the number of rows changed.
 */
package com.syvatix.sdk.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.syvatix.sdk.user.UserEntity;

import io.reactivex.Single;

import java.util.List;

@Dao
public interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(UserEntity userEntity);

    @Query("SELECT * FROM user")
    Single<List<UserEntity>> getUsers();

    /**
     * Room makes this Single fail with EmptyResultSetException when no user has that ID.
     */
    @Query("SELECT * FROM user WHERE userID=:userID")
    Single<UserEntity> getUser(String userID);

    /**
     * EXISTS yields 0 or 1, which Room maps to false or true, so this never fails on a missing
     * user.
     */
    @Query("SELECT EXISTS(SELECT * FROM user WHERE userID=:userID)")
    Single<Boolean> isUserExist(String userID);

    @Update
    int update(UserEntity userEntity);

    /**
     * Each single-column update returns 1 if the userID exists and 0 otherwise, leaving all other
     * columns untouched.
     */
    @Query("UPDATE user SET accessToken = :accessToken WHERE userID = :userID")
    int updateAccessToken(String userID, String accessToken);

    @Query("UPDATE user SET accessTokenTime = :accessTokenTime WHERE userID = :userID")
    int updateAccessTokenTime(String userID, Long accessTokenTime);

    @Query("UPDATE user SET notifyToken = :notifyToken WHERE userID = :userID")
    int updateNotifyToken(String userID, String notifyToken);

    @Query("UPDATE user SET notifyTokenTime = :notifyTokenTime WHERE userID = :userID")
    int updateNotifyTokenTime(String userID, Long notifyTokenTime);

    @Query("UPDATE user SET sipPassword = :sipPassword  WHERE userID = :userID")
    int updateSipPassword(String userID, String sipPassword);

}
