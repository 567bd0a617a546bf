/*
 * Keeps a verified certificate file per endpoint in sync with the server, with checkCAReady
 * running doSync from SyncConfigBase and turning its result into an Observable. An index file,
 * cached locally or downloaded, is parsed as JSON. For each entry naming a file, a missing .der is
 * fetched as an archive, unzipped into the local CA directory and checked against its .sha1
 * signature with the RSA public key from the app's assets. A local index that has expired or fails
 * to parse is deleted and fetched again. Outcomes go out through takeFinish and takeError, while
 * finishTask and errorTask pass results to sendListener.
 */
package com.syvatix.sdk.http.manager;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.base.Strings;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.LTFileDirUtils;
import com.syvatix.sdk.utils.LTLog;
import com.syvatix.sdk.utils.NetWorkUtil;
import com.syvatix.sdk.utils.Unzip;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.spongycastle.util.io.pem.PemObject;
import org.spongycastle.util.io.pem.PemReader;

public class LTCAManager extends SyncConfigBase {

    /**
     * Holder class: the single instance is built on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class LazyHolder {
        private static final LTCAManager instance = new LTCAManager();
    }

    public static LTCAManager getInstance() {
        return LTCAManager.LazyHolder.instance;
    }

    public enum CAFileStatus {
        CA_FILE_STATUS_EXIST,
        CA_FILE_STATUS_NOT_EXIST,
        CA_FILE_STATUS_EXIST_DOWNLOAD
    }

    public static String TAG = "SyncCAConfigManager";
    public static String CACONFIGERRORINFO = "CA_Config_Error_info";
    /**
     * Action codes passed to takeError: 1 for failures while getting or reading the index, 2 for
     * failures with the certificate archive.
     */
    public static int CONFIGERRORINFO_DEFAULT_INDEX = 1;
    public static int CONFIGERRORINFO_CONFIG = 2;
    List<SyncResultListener> listeners = null;

    public LTCAManager (){
        super();
        listeners = new ArrayList<SyncResultListener>();
    }
    /**
     * Each subscription starts its own doSync; a true result emits true and completes, false ends
     * in an error with the message "error".
     */
    public Observable<Boolean> checkCAReady(TASK task, String endpoint) {
        return Observable.create(emitter -> {
            doSync(task, endpoint, new SyncResultListener() {
                @Override
                public void onResult(boolean result) {
                    if(result){
                        emitter.onNext(result);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable("error"));
                    }
                }
            });
        });
    }

    @Override
    public void getIndexFile(TASK task, String endpoint) {
        // The index is cached at getLocalCAFile(endpoint): if it exists it is read as local,
        // otherwise it is downloaded.
        File indexFile = getLocalCAFile(endpoint);
        if(!getLocalCAFile(endpoint).exists()){
            String remoteIndexPath = getCAIndexPath(task, endpoint);
            LTLog.d(TAG, "getIndexFile  remote path= " + remoteIndexPath);
            // Without a network the download is skipped and the sync fails.
            if (!NetWorkUtil.haveInternet()){
                LTLog.d(TAG,"SyncCAConfigManager no NetWork");
                takeError(endpoint, CONFIGERRORINFO_DEFAULT_INDEX, "no network");
                return ;
            }
            getDownloadFileHttpClientHelper().getFileService().downloadFile(remoteIndexPath).subscribe(new Observer<ResponseBody>(){
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    FileOutputStream os = null;
                    try {
                        // The whole body is written to the index file and then parsed as remote,
                        // which skips the expiry check and the delete-and-refetch step, so a bad
                        // server index cannot start a loop.
                        os = new FileOutputStream(indexFile);
                        byte[] buf = responseBody.bytes();
                        os.write(buf);
                        os.close();
                        handleConfigFile(task, endpoint, indexFile, true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        takeError(endpoint, CONFIGERRORINFO_DEFAULT_INDEX, "error = " + e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        takeError(endpoint, CONFIGERRORINFO_DEFAULT_INDEX, "error = " + e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    LTLog.d(TAG, "download index onFailure error = " + e.getMessage());
                    takeError(endpoint, CONFIGERRORINFO_DEFAULT_INDEX, "onFailure error = " + e.getMessage());
                }

                @Override
                public void onComplete() {

                }
            });

            return;
        }else{
            LTLog.d(TAG, "getIndexFile  local path= " + indexFile.getPath());
            handleConfigFile(task, endpoint, indexFile, false);
        }
    }
    @Override
    public void getConfigFile(TASK task, String endpoint, String  configFileName) {
        LTLog.d(TAG, "getConfigFile configName=" + configFileName);
        // The archive is saved under the device-ID directory from LTFileDirUtils, while its remote
        // path is the task's CA path plus the file name.
        File configFile = LTFileDirUtils.getDeviceIDFile(LTSDK.getContext(),configFileName);
        String remoteConfigPath = getCAPath(task) + configFileName;
        getDownloadFileHttpClientHelper().getFileService().downloadFile(remoteConfigPath).subscribe(new Observer<ResponseBody>(){
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                FileOutputStream os = null;
                try {
                    os = new FileOutputStream(configFile);
                    byte[] buf = responseBody.bytes();
                    os.write(buf);
                    os.close();
                    // Extracts into getLocalCAFile(), the directory where getCAUnZipFile and
                    // getSha1UnZipFile look for the .der and .sha1 files.
                    Unzip.unZipFile(LTSDK.getContext(), configFile, getLocalCAFile());
                    boolean right = verifyCA(configFileName);
                    LTLog.i(TAG, "verifyCA =" + right);
                    if (right) {
                        File _CAUnZipFile = getCAUnZipFile(configFileName);
                        if (_CAUnZipFile != null && _CAUnZipFile.exists()) {
                            // The archive is deleted only once the .der is confirmed present.
                            LTFileDirUtils.forceDelete(configFile);
                        }
                        // Success goes to listeners directly, before takeFinish reports it.
                        sendListener(endpoint ,true);
                        takeFinish(endpoint);
                    } else {
                        // Removing a .der that fails verification makes the next check see it as
                        // missing and download it again.
                        getCAUnZipFile(configFileName).delete();
                        takeError(endpoint, CONFIGERRORINFO_CONFIG, "verifyCA = " + right);
                    }

                } catch (FileNotFoundException e) {

                    takeError(endpoint, CONFIGERRORINFO_CONFIG, "error = " + e.getMessage());
                } catch (IOException e) {

                    takeError(endpoint, CONFIGERRORINFO_CONFIG, "error = " + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) {
                    return ;
                }
                LTLog.d(TAG, "download config onFailure error = " + e.getMessage());
                takeError(endpoint,CONFIGERRORINFO_CONFIG,"onFailure error = " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void finishTask(String endpoint) {
        sendListener(endpoint, true);
    }

    @Override
    public void errorTask(String endpoint, int action, String  error) {
        sendListener(endpoint, false);
        // Build.DEVICE, the device name, is only used in the log line.
        String deviceID = Build.DEVICE;
        LTLog.i(TAG, "Action=" + action + " " + "Error=" + error + " " + "Device=" + deviceID);
    }

    /**
     * Reads the index as text and maps it to IndexHeader with DataObjectMapper. Every entry goes
     * through checkNeedUpdate; an empty or missing list counts as finished and a null header as an
     * error. The outer catch covers reading the file, the inner ones parsing it.
     */
    private void handleConfigFile(TASK task, String endpoint, File configFile, boolean isRemote) {
        try {
            String indexString = readFile(configFile.getPath());

            LTLog.d(TAG, "indexString= " + indexString);
            try {
                IndexHeader indexHeader = DataObjectMapper.getInstance().readValue(indexString,IndexHeader.class);
                if (indexHeader != null) {
                    List<Index> indexList = indexHeader.getCA_HEADER();
                    if(indexList != null && !indexList.isEmpty()){
                        for(Index index: indexList){
                            checkNeedUpdate(task, endpoint, index, isRemote);
                        }
                    } else {
                        takeFinish(endpoint);
                    }
                    // Returning here skips the recovery step below, which is reached only after an
                    // error has been reported.
                    return;
                } else {
                    takeError(endpoint,CONFIGERRORINFO_DEFAULT_INDEX, "IndexHeader null");
                }
            } catch (JsonParseException e) {
                if (e == null){
                    return ;
                }
                e.printStackTrace();
                LTLog.d(TAG, "action= " + CONFIGERRORINFO_DEFAULT_INDEX + " " + "error= " + e.getMessage());
                takeError(endpoint,CONFIGERRORINFO_DEFAULT_INDEX,  e.getMessage() );
            } catch (JsonMappingException e) {
                if (e == null){
                    return ;
                }
                e.printStackTrace();
                takeError(endpoint,CONFIGERRORINFO_DEFAULT_INDEX,  e.getMessage() );
            } catch (IOException e) {
                if (e == null){
                    return ;
                }
                e.printStackTrace();
                takeError(endpoint,CONFIGERRORINFO_DEFAULT_INDEX,  e.getMessage() );
            }
        } catch (IOException e) {
            if (e == null){
                return ;
            }
            e.printStackTrace();
            takeError(endpoint,CONFIGERRORINFO_DEFAULT_INDEX, e.getMessage());
        }
        // A local index that could not be read or parsed is deleted and fetched again; a
        // downloaded one is not retried. takeError has already run by this point.
        if (!isRemote && configFile != null && configFile.exists()){
            try {
                LTFileDirUtils.forceDelete(configFile);
                getIndexFile(task, endpoint);
            } catch (IOException e) {
                e.printStackTrace();
                takeError(endpoint,CONFIGERRORINFO_DEFAULT_INDEX, e.getMessage());
            }
        }
    }

    /**
     * Drops the last extension and adds .der in the local CA directory: "ca.v2.zip" becomes
     * "<dir>/ca.v2.der" and "ca" becomes "<dir>/ca.der".
     */
    private File getCAUnZipFile(String configFileName) {
        String _CAUnZipFileName;
        if(configFileName.contains(".")) {
            int index = configFileName.lastIndexOf(".");
            _CAUnZipFileName = configFileName.substring(0, index);
            _CAUnZipFileName = getLocalCAFile() + "/" + _CAUnZipFileName + ".der";
        } else {
            _CAUnZipFileName = getLocalCAFile() + "/" + configFileName + ".der";
        }
        return new File(_CAUnZipFileName);
    }

    /**
     * Same naming rule as getCAUnZipFile, with .sha1 for the signature file.
     */
    private File getSha1UnZipFile(String configFileName) {
        String sha1FileName;
        if(configFileName.contains(".")) {
            int index = configFileName.lastIndexOf(".");
            sha1FileName = configFileName.substring(0, index);
            sha1FileName = getLocalCAFile() + "/" + sha1FileName + ".sha1";
        } else {
            sha1FileName = getLocalCAFile() + "/" + configFileName + ".sha1";
        }
        return new File(sha1FileName);
    }

    /**
     * Decides per index entry: a missing .der is downloaded, an expired local entry forces a new
     * index, anything else finishes. Each entry reports on its own, so an index with several
     * entries reports several times.
     */
    private void checkNeedUpdate(TASK task, String endpoint, Index index, boolean isRemote) {
        LTLog.d(TAG, "checkNeedUpdate");
        String configFileName = index.getA05();
        if (!Strings.isNullOrEmpty(configFileName)) {
            // An entry without an A03 time does not expire.
            Long updateTime = index.getA03();
            // A03 is compared as milliseconds since the epoch: an A03 of 1,000 with the clock at
            // 2,000 counts as expired.
            Long nowTime = System.currentTimeMillis();

            File _CAUnZipFile = getCAUnZipFile(configFileName);
            // Checked before expiry, so a missing .der is downloaded whether the index was local
            // or remote.
            if( _CAUnZipFile != null && !_CAUnZipFile.exists()) {
                getConfigFile(task, endpoint,configFileName);
            } else if( !isRemote && updateTime != null && updateTime < nowTime) {
                try {
                    LTFileDirUtils.forceDelete(getLocalCAFile(endpoint));
                    getIndexFile(task, endpoint);
                } catch (IOException e) {
                    e.printStackTrace();
                    takeError(endpoint, CONFIGERRORINFO_DEFAULT_INDEX, e.getMessage());
                }
            } else {
                takeFinish(endpoint);
            }
            return ;
        } else {
            // An entry without a file name in A05 reports an error for the endpoint.
            takeError(endpoint,CONFIGERRORINFO_DEFAULT_INDEX,"checkNeedUpdate error");
        }
    }

    /**
     * Maps the index JSON of the form {"CA_HEADER": [...]}, a list of Index entries.
     */
    public static class IndexHeader {
        @JsonProperty("CA_HEADER")
        List<Index> CA_HEADER;
        public List<Index> getCA_HEADER() {
            return CA_HEADER;
        }

        public void setCA_HEADER(List<Index> CA_HEADER) {
            this.CA_HEADER = CA_HEADER;
        }
    }
    /**
     * One index entry; the shown code reads only A03, a time in milliseconds, and A05, the archive
     * file name.
     */
    public static class Index {
        @JsonProperty("A01")
        String A01;

        @JsonProperty("A02")
        Long A02;

        @JsonProperty("A03")
        Long A03;

        @JsonProperty("A04")
        Long A04;

        @JsonProperty("A05")
        String A05;

        public String getA01() {
            return A01;
        }

        public Long getA02() {
            return A02;
        }

        public Long getA03() {
            return A03;
        }

        public Long getA04() {
            return A04;
        }

        public String getA05() {
            return A05;
        }

        public void setA01(String a01) {
            A01 = a01;
        }

        public void setA02(Long a02) {
            A02 = a02;
        }

        public void setA03(Long a03) {
            A03 = a03;
        }

        public void setA04(Long a04) {
            A04 = a04;
        }

        public void setA05(String a05) {
            A05 = a05;
        }
    }

    /**
     * Verifies the extracted .der against the signature in the .sha1 file, using SHA1withRSA and
     * the PEM public key in the asset mypublic.pem read as an X.509 encoded key. Any exception,
     * such as a missing file, gives false.
     */
    private boolean verifyCA(String configFileName){

        try {
            File derFile = getCAUnZipFile(configFileName);
            File sha1File = getSha1UnZipFile(configFileName);
           InputStream is =  LTSDK.getContext().getAssets().open("mypublic.pem");
            PemReader reader = new PemReader(new InputStreamReader(is));
            InputStream data = new FileInputStream(derFile);
            InputStream signatureData = new FileInputStream(sha1File);
            PemObject pemObject = reader.readPemObject();
            byte[] pubKeyBytes = pemObject.getContent();
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyBytes);
            RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(pubKeySpec);
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(pubKey);
            byte[] buffer = new byte[16384];
            int len = -1;
            // The .der is streamed into the verifier in 16,384-byte chunks, so its size is not
            // limited by one buffer.
            while((len = data.read(buffer)) != -1){
                sig.update(buffer, 0, len);
            }
            // The signature is as long as the key modulus: a 2048-bit key means 256 bytes are read
            // from the .sha1 file.
            byte[] signature = new byte[pubKey.getModulus().bitLength()/8];
            signatureData.read(signature);
            return sig.verify(signature);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
