/*
 * Holds the current Credentials in a process-wide singleton and keeps a copy in the local
 * database. getCredentials(String) fetches them from the server by license key, caches them in
 * memory, splits them into one entity per key type and inserts those entities. getCredentialsByDB
 * rebuilds the credentials from the stored entities instead. Both paths replace the shared
 * credentials field, and cleanCache resets it to Credentials.NULL.
 */
package com.syvatix.sdk.init;

import com.google.common.base.Strings;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.db.LTDBCipherHelper;
import com.syvatix.sdk.http.AAHttpClientHelper;
import com.syvatix.sdk.http.request.License;
import com.syvatix.sdk.http.response.Credentials;
import com.syvatix.sdk.listener.LTErrorInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class LTCredentialManager {

    /**
     * Starts as the NULL placeholder rather than null, so callers get a non-null object before any
     * load.
     */
    Credentials credentials = Credentials.NULL;

    public static LTCredentialManager getInstance() {
        return LazyHolder.instance;
    }

    public Credentials getCredentials() {

        // Callers never get null from this getter; a null field yields the placeholder.
        if (credentials == null) {
            return Credentials.NULL;
        }

        return credentials;
    }

    LTCredentialManager() {
    }

    public Observable<Credentials> getCredentials(String lic) {
        License license = new License();
        license.setLicenseKey(lic);

        return AAHttpClientHelper.getInstance()
                .getUserService()
                .getCredentials(license)
                .flatMap(new Function<Credentials, ObservableSource<List<LTCredentialEntity>>>() {
                    @Override
                    public ObservableSource<List<LTCredentialEntity>> apply(Credentials credentials) throws Exception {
                        // A null body becomes an INIT_ERROR with code -1, so the chain fails
                        // instead of continuing.
                        if (credentials == null) {
                            return Observable.error(new LTErrorInfo(LTErrorInfo.ErrorCode.INIT_ERROR, -1, "return data null"));

                        } else {
                            // Only return code 0 counts as success. The in-memory copy is replaced
                            // before the database write, so it stays updated even if that write
                            // later fails.
                            if (credentials.getReturnCode() == 0) {
                                // 0000 success
                                LTCredentialManager.this.credentials = credentials;
                                return setCredentialsEntity(credentials);

                            } else {

                                // Any non-zero code is passed on as the error code, together with
                                // the server's message.
                                return Observable.error(new LTErrorInfo(LTErrorInfo.ErrorCode.INIT_ERROR, credentials.getReturnCode(), credentials.getReturnMsg()));
                            }
                        }
                    }
                })
                //update credential into DB
                .flatMap(new Function<List<LTCredentialEntity>, ObservableSource<Credentials>>() {
                    @Override
                    public ObservableSource<Credentials> apply(List<LTCredentialEntity> credentialEntityList) throws Exception {
                        // The insert result is discarded; the chain emits the credentials field
                        // that the previous step just set.
                        return updateCredentialsEntitytoDB(credentialEntityList).map(longs -> credentials);
                    }
                });
    }

    private Observable<List<LTCredentialEntity>> setCredentialsEntity(Credentials input) {
        return Observable.just(input)
                .map(new Function<Credentials, List<LTCredentialEntity>>() {
                    @Override
                    public List<LTCredentialEntity> apply(Credentials credentials) throws Exception {

                        List<LTCredentialEntity> credentialEntityList = new ArrayList<>();

                        // Builds one entity per key type except UNKNOWN, which gives 15 entries,
                        // each value produced by that type's getData.
                        for (LTCredentialKeyType keyType : LTCredentialKeyType.values()) {
                            if (keyType != LTCredentialKeyType.UNKNOWN) {
                                credentialEntityList.add(new LTCredentialEntity(keyType, keyType.getData(credentials)));
                            }
                        }

                        return credentialEntityList;
                    }
                });
    }

    private Observable<Long[]> updateCredentialsEntitytoDB(List<LTCredentialEntity> input) {
        return Observable.just(input)
                .map(new Function<List<LTCredentialEntity>, Long[]>() {
                    @Override
                    public Long[] apply(List<LTCredentialEntity> credentialsEntity) throws Exception {
                        // Writes only when there are entities and LTSDK.getLTuuID() is non-empty;
                        // otherwise it emits an empty array and the fetch still succeeds.
                        if (!credentialsEntity.isEmpty()) {
                            if (!Strings.isNullOrEmpty(LTSDK.getLTuuID())) {
                                return LTDBCipherHelper.getInstance().getDatabase().getCredentialDao().insert(credentialsEntity);
                            }
                        }
                        return new Long[0];
                    }
                });
    }

    public Observable<Credentials> getCredentialsByDB() {
        return LTDBCipherHelper.getInstance().getDatabase().getCredentialDao().getCredential()
                .toObservable()
                .map(credentialsEntity -> {
                    // An empty table yields Credentials.NULL and leaves the cached field as it
                    // was.
                    if (credentialsEntity.isEmpty()) {
                        return Credentials.NULL;
                    } else {
                        // Replaces the shared cached field with a fresh object filled by each
                        // entity's key type; for example, a row keyed CREDENTIAL_KEY_TYPE_API_ID
                        // sets the client ID.
                        credentials = new Credentials();

                        for (LTCredentialEntity entity : credentialsEntity) {
                            entity.getKey().setCredentials(credentials, entity.getValue());
                        }

                        return credentials;
                    }
                })
                .onErrorResumeNext((Throwable throwable) -> Observable.create(emitter -> {
                    // A failure whose message contains this text becomes INIT_ERROR 6000; any
                    // other error becomes INIT_ERROR -1 with the original message.
                    if (throwable.getMessage() != null && throwable.getMessage().contains("file is not a database")) {
                        LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.INIT_ERROR, 6000, "Not current user");
                        emitter.onError(errorInfo);
                    } else {
                        LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.INIT_ERROR, -1, throwable.getMessage());
                        emitter.onError(errorInfo);
                    }
                }));
    }

    public void cleanCache() {
        // Drops only the in-memory copy; the stored entities stay in the database.
        credentials = Credentials.NULL;
    }

    /**
     * Holder idiom: the instance is created once, when getInstance first loads this nested class.
     */
    private static class LazyHolder {
        private static final LTCredentialManager instance = new LTCredentialManager();
    }
}
