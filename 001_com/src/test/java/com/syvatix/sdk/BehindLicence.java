/*
 * Seeds the SDK's Room database with credential rows and any given users, then calls LTSDK.init
 * with userID and uuid. putCredentials must run before init.
 */
package com.syvatix.sdk;

import android.content.Context;

import androidx.room.Room;

import com.google.gson.Gson;
import com.syvatix.sdk.db.LTDatabase;
import com.syvatix.sdk.http.response.Credentials;
import com.syvatix.sdk.init.LTCredentialEntity;
import com.syvatix.sdk.init.LTCredentialKeyType;
import com.syvatix.sdk.user.UserEntity;

import net.sqlcipher.database.SupportFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Puts in place what the SDK writes itself after a successful licence check (the credential rows,
 * and the users that /wlogin stored), so that init with userID and uuid takes the cached path.
 */
public final class BehindLicence {

    public static final String DB_NAME = "UserDatabase.db";

    private BehindLicence() {
    }

    /**
     * @param values  Credentials field values by field name, e.g. brandID, baseEndpoint, callAccess
     * @param ageMillis how long ago the rows were written
     */
    public static void putCredentials(Context context, Map<String, ?> values, long ageMillis, UserEntity... users) {
        // A Gson round trip maps the values onto Credentials by field name. Unknown names are
        // dropped, and fields not given keep their defaults.
        Credentials credentials = new Gson().fromJson(new Gson().toJson(values), Credentials.class);
        List<LTCredentialEntity> rows = new ArrayList<>();
        for (LTCredentialKeyType type : LTCredentialKeyType.values()) {
            // One row per key type except UNKNOWN, in declaration order.
            if (type != LTCredentialKeyType.UNKNOWN) {
                rows.add(new LTCredentialEntity(type, type.getData(credentials)));
            }
        }
        // The index relies on UNKNOWN being the first constant, so a type with ordinal 3 sits at
        // index 2. The update time is set to now minus ageMillis so tests can make the rows look
        // old.
        rows.set(LTCredentialKeyType.CREDENTIAL_KEY_TYPE_UPDATE_TIME.ordinal() - 1,
                new LTCredentialEntity(LTCredentialKeyType.CREDENTIAL_KEY_TYPE_UPDATE_TIME, String.valueOf(System.currentTimeMillis() - ageMillis)));
        // allowMainThreadQueries lets the inserts below run on the test thread.
        LTDatabase database = Room.databaseBuilder(context, LTDatabase.class, DB_NAME)
                .openHelperFactory(new SupportFactory(new byte[0]))
                .allowMainThreadQueries()
                .build();
        database.getCredentialDao().insert(rows);
        for (UserEntity user : users) {
            database.getUserDao().insert(user);
        }
        // Closed so that the SDK opens the database fresh.
        database.close();
    }

    public static Boolean init(Context context, String url, String userID, String uuid) {
        // blockingFirst waits for init to finish and returns its first value.
        return LTSDK.init(LTSDKOptions.builder().context(context).url(url).userID(userID).uuid(uuid).build()).blockingFirst();
    }
}
