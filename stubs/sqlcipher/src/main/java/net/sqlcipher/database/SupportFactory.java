/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SupportFactory. The served SQLCipher AAR carries
 * only Android-native libraries, which cannot load here, so this factory hands on to androidx.sqlite's
 * framework open helper: the database is not encrypted and the passphrase is not used.
 */
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {

    private final SupportSQLiteOpenHelper.Factory delegate = new FrameworkSQLiteOpenHelperFactory();

    /**
     * The passphrase is neither kept nor zeroed here, while SQLCipher's factory by default clears
     * the array once the database is opened.
     */
    public SupportFactory(byte[] passphrase) {
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return delegate.create(configuration);
    }
}
