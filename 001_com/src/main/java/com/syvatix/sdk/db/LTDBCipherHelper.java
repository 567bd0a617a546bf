/*
 * Lazily opens one shared Room database file, encrypted through SQLCipher, and can also close and
 * delete it. init must store a context before the first getDatabase call, which builds the
 * database once. deleteDatabase closes the database, removes the file and clears the reference, so
 * the next getDatabase call creates it again.
 */
package com.syvatix.sdk.db;

import android.content.Context;

import androidx.room.Room;

import com.syvatix.sdk.LTSDK;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

public class LTDBCipherHelper {
    private final static String TAG = LTDBCipherHelper.class.getSimpleName();

    private static final String DB_NAME = "UserDatabase.db";
    private static final String KEY = LTSDK.getLTuuID();
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    private static class LazyHolder {
        private static final LTDBCipherHelper instance = new LTDBCipherHelper();
    }

    public static LTDBCipherHelper getInstance() {
        return LazyHolder.instance;
    }

    LTDBCipherHelper() {
    }

    private LTDatabase database;

    // The database is encrypted with the SDK uuid as passphrase
    private void create(Context context) {
        // The passphrase is read from LTSDK.getLTuuID each time the database is opened, so an
        // existing file can be reopened only with the same uuid.
        byte[] passphrase = SQLiteDatabase.getBytes(LTSDK.getLTuuID().toCharArray());
        final SupportFactory factory = new SupportFactory(passphrase);
        this.database = Room.databaseBuilder(context, LTDatabase.class, DB_NAME)
                .openHelperFactory(factory)
                .allowMainThreadQueries()
                .build();
    }

    public synchronized LTDatabase getDatabase() {
        if (database == null) {
            create(mContext);
        }
        return database;
    }

    public void deleteDatabase(Context context) {
        if (database != null) {
            database.close();
        }
        context.deleteDatabase(DB_NAME);
        database = null;
    }

}
