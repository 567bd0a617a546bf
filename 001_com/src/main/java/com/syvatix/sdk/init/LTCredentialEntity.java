/*
 * Room entity with the key type as primary key, so the table holds at most one value per type.
 */
package com.syvatix.sdk.init;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One stored credential value per key type (table "credential").
 */
@Entity(tableName = "credential")
public class LTCredentialEntity {

    @PrimaryKey
    @NonNull
    private LTCredentialKeyType key = LTCredentialKeyType.UNKNOWN;

    private String value;

    public LTCredentialEntity() {
    }

    @Ignore
    public LTCredentialEntity(@NonNull LTCredentialKeyType key, String value) {
        this.key = key;
        this.value = value;
    }

    @NonNull
    public LTCredentialKeyType getKey() {
        return key;
    }

    public void setKey(@NonNull LTCredentialKeyType key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
