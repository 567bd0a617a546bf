/*
 * Room type converters that store an LTCredentialKeyType as its int value and rebuild it with
 * LTCredentialKeyType.create.
 */
package com.syvatix.sdk.db;

import androidx.room.TypeConverter;

import com.syvatix.sdk.init.LTCredentialKeyType;

class Converters {

    @TypeConverter
    public static LTCredentialKeyType fromCredentialKeyType(int value) {
        return LTCredentialKeyType.create(value);
    }

    @TypeConverter
    public static int credentialKeyTypeToInt(LTCredentialKeyType keyType) {
        return keyType.getValue();
    }
}
