/*
 * Keeps the device's call settings in step with JSON config files served under the credential's
 * context domain, gated by a sync period. updateCallConfig builds the base URL once, checks the
 * last sync time kept in LTCallConfig, and starts an asynchronous download of a brand-specific
 * index; a 404 falls back to a generic Android index. Either index is saved locally, parsed into
 * IndexHeader and reduced to one Index by LTCallConfigFilterUtils. checkNeedUpdate then compares
 * that entry's update time with the stored local config, and only a newer or missing one is
 * downloaded. A downloaded Config is applied field by field to LTCallConfig, and absent keys are
 * skipped.
 */
package com.syvatix.sdk.call.config;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.http.DownloadFileHttpClientHelper;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.utils.LTFileDirUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.ResponseBody;

public class LTCallConfigUpdater
{
    private final String TAG = LTCallConfigUpdater.class.getSimpleName();

    /**
     * Holder idiom: the JVM initialises the instance when getInstance first touches LazyHolder, so
     * creation is lazy and happens once per class loader.
     */
    private static class LazyHolder {
        private static final LTCallConfigUpdater instance = new LTCallConfigUpdater();
    }

    public static LTCallConfigUpdater getInstance()
    {
        return LTCallConfigUpdater.LazyHolder.instance;
    }

    /**
     * Built on first use by the getter below and then reused by every download this class starts.
     */
    private DownloadFileHttpClientHelper downloadFileHttpClientHelper;

    private DownloadFileHttpClientHelper getDownloadFileHttpClientHelper()
    {
        if (null == downloadFileHttpClientHelper)
        {
            downloadFileHttpClientHelper = new DownloadFileHttpClientHelper();
        }

        return downloadFileHttpClientHelper;
    }

    /**
     * The constructor is public, so instances other than the singleton can be made; each one gets
     * its own ObjectMapper and its own unset paths.
     */
    public LTCallConfigUpdater()
    {
        mapper = new ObjectMapper();
    }

    /**
     * Filled by updateCallConfig the first time a context domain is present and not rebuilt while
     * it stays non-empty. The download methods read it, so updateCallConfig must have run on this
     * instance before they are called.
     */
    private String SYNC_BASE_PATH;
    private String SYNC_INDEX_PATH;
    /**
     * Relative name of the generic index, used both as the remote URL suffix and as the local file
     * name.
     */
    private String SYNC_INDEX_NAME = "/android/index.idx";
    /**
     * Format pattern whose %s takes the normalised brand built in getPhoneBrandIndexFile.
     */
    private String SYNC_INDEX_PHONEBRAND_NAME = "/android/%s/index.idx";
    /**
     * Shared by every parse step in the download callbacks below.
     */
    ObjectMapper mapper;
    boolean taskRunning=false;

    public void updateCallConfig()
    {
        // With no context domain there is no host to build URLs from. The method returns without
        // touching the sync date, so the next call tries again.
        if (Strings.isNullOrEmpty(LTCredentialManager.getInstance().getCredentials().getContextDomain())) {
            return;
        }

        if (Strings.isNullOrEmpty(SYNC_BASE_PATH)) {
            SYNC_BASE_PATH = "https://" + LTCredentialManager.getInstance().getCredentials().getContextDomain() + "/device-info";
            SYNC_INDEX_PATH = SYNC_BASE_PATH + SYNC_INDEX_NAME;
            LTCallLog.d(TAG, "SYNC_BASE_PATH : " + SYNC_BASE_PATH);
        }

        // The sync date is stored as soon as the download has been started, without waiting for
        // its outcome. A failed download therefore still waits a full period before the next
        // attempt.
        if(isTimeToSyncCallConfigSetting())
        {
            getPhoneBrandIndexFile();
            LTCallConfig.setCallConfigSyncDate(System.currentTimeMillis());
            LTCallLog.d(TAG, "do updateCallConfig setLastSyncDate: " + LTCallConfig.getCallConfigSyncDate());
        }
    }

    /**
     * Due only when the stored time plus the period is strictly before now. E.g. last sync
     * 1,000,000,000,000 plus 1,296,000,000 gives 1,001,296,000,000: a now one millisecond later is
     * due, and an equal now is not.
     */
    private boolean isTimeToSyncCallConfigSetting() {

        long syncPeriod = 1296000000L;    //15days
        long now = System.currentTimeMillis();
        long lastSyncStateDay = LTCallConfig.getCallConfigSyncDate();
        LTCallLog.d(TAG, "lastSyncStateDay: " + lastSyncStateDay + " syncPeriod: " + syncPeriod + " now: " + now);

        if (lastSyncStateDay + syncPeriod < now)
        {
            return true;
        }

        return false;
    }

    /**
     * Public entry that skips the sync-period check and relies on SYNC_BASE_PATH already being set
     * by updateCallConfig.
     */
    public void getPhoneBrandIndexFile()
    {
        String brand = Build.BRAND;

        // Spaces, underscores and hyphens are stripped and the result lower-cased. E.g. a brand of
        // Foo Bar-X_1 becomes foobarx1, giving /android/foobarx1/index.idx.
        brand = brand.replace(" ", "");
        brand = brand.replace("_", "");
        brand = brand.replace("-", "");
        brand = brand.toLowerCase();

        String link_name = String.format(SYNC_INDEX_PHONEBRAND_NAME, brand);
        String path = SYNC_BASE_PATH + link_name;
        // The local copy uses the same relative name as the remote suffix, so each brand keeps its
        // own saved index.
        File indexFile = LTFileDirUtils.getConfigFile(LTSDK.getContext(), link_name);
        LTCallLog.d(TAG, "config file path: " + link_name);

        // subscribeOn moves the subscription to an RxJava io-scheduler thread, so this method
        // returns before the download finishes and the callbacks below run later.
        getDownloadFileHttpClientHelper().getFileService().downloadFile(path)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<ResponseBody>(){

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ResponseBody responseBody)
                            {
                                try
                                {
                                    LTCallLog.d(TAG, "indexFile: " + indexFile);
                                    // The body is written to disk before it is parsed, so the
                                    // saved index is replaced even when its JSON turns out to be
                                    // invalid.
                                    byte[] data = saveBody(responseBody, indexFile);
                                    String indexString = new String(data, StandardCharsets.UTF_8);
                                    LTCallLog.d(TAG,"Config file : " + indexFile.getAbsolutePath() + " content: " + indexString);
                                    try
                                    {
                                        // With a default ObjectMapper, malformed JSON or a key
                                        // that Index lacks throws here. The exception is only
                                        // printed, so no config update follows in this run.
                                        IndexHeader indexHeader = mapper.readValue(indexString, IndexHeader.class);
                                        if (null != indexHeader){
                                            List<Index> indexList = indexHeader.getJUIKER_VOIP_CONFIG_HEADER();
                                            // A null result from the filter ends the flow here,
                                            // and no config is downloaded.
                                            Index index = getConformConfig(indexList);

                                            if (null != index)
                                            {
                                                checkNeedUpdate(index);
                                            }
                                        }
                                    }
                                    catch (JsonParseException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch (JsonMappingException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                } catch (IOException e)
                                {
                                    LTCallLog.d(TAG,"Exception=" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                LTCallLog.d(TAG, "onError: " + e.getMessage());

                                // Only an error whose text contains 404 switches to the generic
                                // Android index. Other errors, such as timeouts, end this attempt.
                                if(e.toString().contains("404"))
                                {
                                    getAndroidIndexFile();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

    }

    /**
     * Runs the same save, parse, filter and check flow as the brand callback, but on the generic
     * index. Its onError only logs, so there is no further fallback.
     */
    public void getAndroidIndexFile()
    {
        String path = SYNC_INDEX_PATH;
        File indexFile = LTFileDirUtils.getConfigFile(LTSDK.getContext(), SYNC_INDEX_NAME);
        LTCallLog.d(TAG, "config filenpath: " + SYNC_INDEX_NAME);

        getDownloadFileHttpClientHelper().getFileService().downloadFile(path)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<ResponseBody>(){

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ResponseBody responseBody)
                            {
                                try
                                {
                                    byte[] data = saveBody(responseBody, indexFile);
                                    String indexString = new String(data, StandardCharsets.UTF_8);
                                    LTCallLog.d(TAG,"Config file : " + indexFile.getAbsolutePath() + " content: " + indexString);
                                    try
                                    {
                                        IndexHeader indexHeader = mapper.readValue(indexString, IndexHeader.class);
                                        if (null != indexHeader){
                                            List<Index> indexList = indexHeader.getJUIKER_VOIP_CONFIG_HEADER();
                                            Index index = getConformConfig(indexList);

                                            if (null != index)
                                            {
                                                checkNeedUpdate(index);
                                            }
                                        }
                                    }
                                    catch (JsonParseException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch (JsonMappingException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                } catch (IOException e)
                                {
                                    LTCallLog.d(TAG,"Exception=" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                LTCallLog.d(TAG, "onError: " + e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
    }

    /**
     * Writes a downloaded body to file and gives its bytes. The file is opened before the body is
     * read, so a failure in bytes() leaves an empty file behind.
     */
    private static byte[] saveBody(ResponseBody responseBody, File file) throws IOException
    {
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try
        {
            byte[] data = responseBody.bytes();
            fileOutputStream.write(data);
            // The same bytes go to disk and back to the caller, so the body is read only once,
            // since an OkHttp ResponseBody can be consumed a single time.
            return data;
        }
        finally
        {
            // Runs even when bytes() or write throws, so the stream is closed on every path.
            fileOutputStream.close();
        }
    }

    /**
     * A fresh filter is made on each call, and the choice among entries rests entirely with
     * LTCallConfigFilterUtils.toFilterFirst.
     */
    private Index getConformConfig(List<Index> indexList)
    {
        LTCallConfigFilterUtils filter = new LTCallConfigFilterUtils();//先前過濾設定檔
        return filter.toFilterFirst(indexList);
    }

    /**
     * Downloads the named config, saves it locally under the same relative name and applies it
     * when it parses. A JSON literal null parses to null, and then nothing is applied.
     */
    private void getConfigFile(String configName)
    {
        LTCallLog.d(TAG, "getConfigFile configName=" + configName);
        File configFile = LTFileDirUtils.getConfigFile(LTSDK.getContext(), configName);
        // The name is appended with no separator. E.g. /android/x.json gives the base followed by
        // /android/x.json, so names carry their own leading slash as the index names do.
        String remoteConfigPath = SYNC_BASE_PATH + configName;
        getDownloadFileHttpClientHelper().getFileService().downloadFile(remoteConfigPath)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<ResponseBody>()  {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ResponseBody responseBody)
                            {
                                try {
                                    byte[] data = saveBody(responseBody, configFile);
                                    String configString = new String(data, StandardCharsets.UTF_8);
                                    LTCallLog.d(TAG,"Config file : " + configFile.getAbsolutePath() + " content: " + configString);
                                    try
                                    {
                                        Config config = mapper.readValue(configString, Config.class);
                                        if (null != config)
                                        {
                                            // Runs in the download callback, after the new file
                                            // has already been written.
                                            updateConfig(config);
                                        }
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                    } catch (JsonMappingException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                } catch (IOException e) {
                                    LTCallLog.d(TAG,"Exception=" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                LTCallLog.d(TAG, "onError: " + e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
    }

    /**
     * Downloads the config unless a readable local copy already holds an update time at least as
     * new as the index entry's.
     */
    private void checkNeedUpdate(Index index)
    {
        LTCallLog.d(TAG,"checkNeedUpdate");
        String configFilePath = index.getA06();
        Long updateTime = index.getA05();

        //if case config path error or wrong updateTime in filename
        if (!Strings.isNullOrEmpty(configFilePath) && !hasParentSegment(configFilePath)) {
            File configFile = LTFileDirUtils.getConfigFile(LTSDK.getContext(), configFilePath);
            //if case config file is existed
            if (configFile.exists())
            {
                //local
                Config localtConfig;
                String configString;
                try
                {
                    configString= readFile(configFile.getPath());
                    //config file is not null
                    if (!Strings.isNullOrEmpty(configString))
                    {
                        // If the local file cannot be parsed, the catches below only print, and
                        // control reaches the download, so the unreadable copy is written over.
                        try
                        {
                            localtConfig = mapper.readValue(configString, Config.class);
                            //不須更新條件: local updatetime 不為空,而且也大於或等於$filename內的同一欄位,則中止
                            Long localTime = localtConfig.getA05();
                            // The download is skipped only when both times are present and the
                            // local one is not older. E.g. local 200 with index 150 returns, local
                            // 100 with index 150 downloads, and a null on either side downloads.
                            if(null!=localTime && null != updateTime && localTime >= updateTime)
                            {
                                return ;
                            }
                        }
                        catch (JsonParseException e)
                        {
                            e.printStackTrace();
                        }
                        catch (JsonMappingException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Reached when there is no local file, or it is empty, unreadable or older, or either
            // time is missing.
            getConfigFile(configFilePath);
        }
    }

    /**
     * Splits on forward and back slashes and flags only an exact .. segment. E.g. a/../b gives
     * true, while a..b and ./b give false; empty segments from doubled slashes are ignored.
     */
    private static boolean hasParentSegment(String name) {
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends \n after each line, so a non-empty file always ends in a newline and CRLF endings
     * come back as LF. FileReader decodes with the platform default charset.
     */
    private String readFile(String fileName) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }
            return sb.toString();
        } finally {
            // Closing in finally releases the file even when readLine throws.
            br.close();
        }
    }

    /**
     * Copies every present key into LTCallConfig. A missing key leaves the current setting as it
     * was, so a config file may carry only some of the keys.
     */
    void updateConfig(Config config)
    {
        LTCallLog.d(TAG,"updateConfig");

        //B section
        if(null != config.getB01())
        {
            LTCallConfig.setClockRate(config.getB01());
        }
        if(null != config.getB02())
        {
            LTCallConfig.setSendClockRate(config.getB02());
        }
        if(null != config.getB03())
        {
            LTCallConfig.setChannelCount(config.getB03());
        }
        if(null != config.getB04())
        {
            LTCallConfig.setAudioFramePtime(config.getB04());
        }
        if(null != config.getB05())
        {
            // Only the value 1 turns this on; 0, 2 or any other number sets false.
            LTCallConfig.setNoVad(config.getB05()==1);
        }
        if(null != config.getB06())
        {
            LTCallConfig.setEcOptions(config.getB06());
        }
        if(null != config.getB07())
        {
            LTCallConfig.setEcTailLen(config.getB07());
        }
        if(null != config.getB08())
        {
            LTCallConfig.setSndRecLatency(config.getB08());
        }
        if(null != config.getB09())
        {
            LTCallConfig.setSndPlayLatency(config.getB09());
        }
        if(null != config.getB10())
        {
            LTCallConfig.setJbInit(config.getB10());
        }
        if(null != config.getB11())
        {
            LTCallConfig.setJbMinPre(config.getB11());
        }
        if(null != config.getB12())
        {
            LTCallConfig.setJbMaxPre(config.getB12());
        }
        if(null != config.getB13())
        {
            LTCallConfig.setJbMax(config.getB13());
        }
        if(null != config.getB14())
        {
            LTCallConfig.setOutputVolume(config.getB14());
        }
        if(null != config.getB15())
        {
            LTCallConfig.setSndAutoCloseTime(config.getB15());
        }
        //float
        if(null != config.getB16())
        {
            // Float keys are passed through unchanged, with no rounding or range check here.
            LTCallConfig.setAdjustTxLevel(config.getB16());
        }
        if(null != config.getB17())
        {
            LTCallConfig.setAdjustRxLevel(config.getB17());
        }
        if(null != config.getB19())
        {
            LTCallConfig.setAdjustSpeakerTxLevel(config.getB19());
        }
        //C section
        if(null != config.getC01())
        {
        }
        if(null != config.getC02())
        {
            LTCallConfig.setQuality(config.getC02());
        }
        //D section
        if(null != config.getD01())
        {
            // As with B05, only 1 means true, and every other value gives false.
            LTCallConfig.setHasIoqueue(config.getD01() == 1);
        }
        if(null != config.getD02())
        {
            LTCallConfig.setThreadCnt(config.getD02());
        }
        if(null != config.getD03())
        {
            LTCallConfig.setQos(config.getD03());
        }
    }

    /**
     * Top-level shape of an index file: a single JSON key holding the array of entries that the
     * filter chooses from.
     */
    public static class IndexHeader{
        @JsonProperty("JUIKER_VOIP_CONFIG_HEADER")
        List<Index> JUIKER_VOIP_CONFIG_HEADER;

        public List<Index> getJUIKER_VOIP_CONFIG_HEADER() {
            return JUIKER_VOIP_CONFIG_HEADER;
        }

        public void setJUIKER_VOIP_CONFIG_HEADER(List<Index> JUIKER_VOIP_CONFIG_HEADER) {
            this.JUIKER_VOIP_CONFIG_HEADER = JUIKER_VOIP_CONFIG_HEADER;
        }
    }

// One entry of the device config index; A05 is the update time, A06 the config file name.
public static class Index {
    @JsonProperty("A01")
    String A01; ;
    @JsonProperty("A02")
    String A02;
    @JsonProperty("A03")
    String A03;
    @JsonProperty("A04")
    String A04;
    /**
     * Boxed, so an entry without this key keeps null, and checkNeedUpdate then always downloads
     * rather than skipping.
     */
    @JsonProperty("A05")
    Long A05;
    @JsonProperty("A06")
    String A06;
    @JsonProperty("A07")
    String A07;

    public String getA01() {
        return A01;
    }

    public String getA02() {
        return A02;
    }

    public String getA03() {
        return A03;
    }

    public String getA04() {
        return A04;
    }

    public Long getA05() {
        return A05;
    }

    public String getA06() {
        return A06;
    }

    public String getA07() {
        return A07;
    }

    public void setA01(String a01) {
        A01 = a01;
    }

    public void setA02(String a02) {
        A02 = a02;
    }

    public void setA03(String a03) {
        A03 = a03;
    }

    public void setA04(String a04) {
        A04 = a04;
    }

    public void setA05(Long a05) {
        A05 = a05;
    }

    public void setA06(String a06) {
        A06 = a06;
    }

    public void setA07(String a07) {
        A07 = a07;
    }
}

// Device call config: B = audio settings, C = codec and quality, D = threading and QoS.
public static class Config extends Index{
    /**
     * Every field is boxed, so a key absent from the JSON stays null and updateConfig leaves that
     * setting untouched.
     */
    @JsonProperty("B01")
    Integer B01;
    @JsonProperty("B02")
    Integer B02;
    @JsonProperty("B03")
    Integer B03;
    @JsonProperty("B04")
    Integer B04;
    @JsonProperty("B05")
    Integer B05;
    @JsonProperty("B06")
    Integer B06;
    @JsonProperty("B07")
    Integer B07;
    @JsonProperty("B08")
    Integer B08;
    @JsonProperty("B09")
    Integer B09;
    @JsonProperty("B10")
    Integer B10;
    @JsonProperty("B11")
    Integer B11;
    @JsonProperty("B12")
    Integer B12;
    @JsonProperty("B13")
    Integer B13;
    @JsonProperty("B14")
    Integer B14;
    @JsonProperty("B15")
    Integer B15;
    @JsonProperty("B16")
    Float B16;
    @JsonProperty("B17")
    Float B17;
    @JsonProperty("B19")
    Float B19;
    /**
     * Read from a nested JSON object with keys P and C rather than a number.
     */
    @JsonProperty("C01")
    CodecPriority C01;
    @JsonProperty("C02")
    Integer C02;
    @JsonProperty("D01")
    Integer D01;
    @JsonProperty("D02")
    Integer D02;
    @JsonProperty("D03")
    Integer D03;
    @JsonProperty("J01")
    Integer J01;

    public Integer getB01() {
        return B01;
    }

    public Integer getB02() {
        return B02;
    }

    public Integer getB03() {
        return B03;
    }

    public Integer getB04() {
        return B04;
    }

    public Integer getB05() {
        return B05;
    }

    public Integer getB06() {
        return B06;
    }

    public Integer getB07() {
        return B07;
    }

    public Integer getB08() {
        return B08;
    }

    public Integer getB09() {
        return B09;
    }

    public Integer getB10() {
        return B10;
    }

    public Integer getB11() {
        return B11;
    }

    public Integer getB12() {
        return B12;
    }

    public Integer getB13() {
        return B13;
    }

    public Integer getB14() {
        return B14;
    }

    public Integer getB15() {
        return B15;
    }

    public Float getB16() {
        return B16;
    }

    public Float getB17() {
        return B17;
    }

    public Float getB19() {
        return B19;
    }

    public CodecPriority getC01() {
        return C01;
    }

    public Integer getC02() {
        return C02;
    }

    public Integer getD01() {
        return D01;
    }

    public Integer getD02() {
        return D02;
    }

    public Integer getD03() {
        return D03;
    }

    public Integer getJ01() {
        return J01;
    }

    public void setB01(Integer b01) {
        B01 = b01;
    }

    public void setB02(Integer b02) {
        B02 = b02;
    }

    public void setB03(Integer b03) {
        B03 = b03;
    }

    public void setB04(Integer b04) {
        B04 = b04;
    }

    public void setB05(Integer b05) {
        B05 = b05;
    }

    public void setB06(Integer b06) {
        B06 = b06;
    }

    public void setB07(Integer b07) {
        B07 = b07;
    }

    public void setB08(Integer b08) {
        B08 = b08;
    }

    public void setB09(Integer b09) {
        B09 = b09;
    }

    public void setB10(Integer b10) {
        B10 = b10;
    }

    public void setB11(Integer b11) {
        B11 = b11;
    }

    public void setB12(Integer b12) {
        B12 = b12;
    }

    public void setB13(Integer b13) {
        B13 = b13;
    }

    public void setB14(Integer b14) {
        B14 = b14;
    }

    public void setB15(Integer b15) {
        B15 = b15;
    }

    public void setB16(Float b16) {
        B16 = b16;
    }

    public void setB17(Float b17) {
        B17 = b17;
    }

    public void setB19(Float b19) {
        B19 = b19;
    }

    public void setC01(CodecPriority c01) {
        C01 = c01;
    }

    public void setC02(Integer c02) {
        C02 = c02;
    }

    public void setD01(Integer d01) {
        D01 = d01;
    }

    public void setD02(Integer d02) {
        D02 = d02;
    }

    public void setD03(Integer d03) {
        D03 = d03;
    }

    public void setJ01(Integer j01) {
        J01 = j01;
    }
}

/**
 * Has no accessors; Jackson fills the annotated package-private fields directly when C01 is
 * parsed.
 */
public static class CodecPriority {
    @JsonProperty("P")
    String P;
    @JsonProperty("C")
    String C;
}
}
