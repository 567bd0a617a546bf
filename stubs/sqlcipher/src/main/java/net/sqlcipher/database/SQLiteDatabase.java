/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: only the passphrase helper that the
 * SDK calls. The served SQLCipher AAR carries only Android-native libraries, which cannot load here.
 */
package net.sqlcipher.database;

import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SQLiteDatabase {

    public static byte[] getBytes(char[] data) {
        java.nio.ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(data));
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }
}
