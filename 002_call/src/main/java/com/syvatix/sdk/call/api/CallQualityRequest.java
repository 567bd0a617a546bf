/*
 * Request extending LTRequest that carries the metrics of one call: loss, MOS, ping, CPU load,
 * network, opinion, identifiers and two flags. Lombok @Data supplies whatever accessors are not
 * written by hand. resetCallQualityData restores every field to a fixed default, so one instance
 * can be reused across reports.
 */
package com.syvatix.sdk.call.api;

import com.syvatix.sdk.http.request.LTRequest;

import lombok.Data;
import lombok.Getter;

@Data
public class CallQualityRequest extends LTRequest {

    /**
     * Its capitalized name keeps Lombok's accessors from matching, so isEchoEnable and
     * setEchoEnable are written by hand below.
     */
    private boolean EchoEnable;

    @Getter
    private long logTime;

    @Getter
    private float sendLP;

    @Getter
    private float recvLP;

    @Getter
    private float mos;

    @Getter
    private float udpPing;

    @Getter
    private float cpuLoad;

    @Getter
    private String networkEnv;

    @Getter
    private String opinion;

    @Getter
    private String callID;

    @Getter
    private String peerUserID;

    /**
     * Lombok names this boolean's getter isVoiceless() and its setter setVoiceless, so
     * setIsVoiceless is added to offer the field's own name.
     */
    @Getter
    private boolean isVoiceless;

    public boolean isEchoEnable() {
        return EchoEnable;
    }

    public void setEchoEnable(boolean enable) {
        EchoEnable = enable;
    }

    public void setIsVoiceless(boolean voiceless) {
        isVoiceless = voiceless;
    }

    /**
     * Numbers become zero and flags false. String fields take "0" rather than null, except
     * opinion, which takes "-1".
     */
    public void resetCallQualityData() {
        this.setEchoEnable(false);
        this.setLogTime(0);
        this.setSendLP(0);
        this.setRecvLP(0);
        this.setMos(0);
        this.setUdpPing(0);
        this.setCpuLoad(0);
        this.setNetworkEnv("0");
        this.setOpinion("-1");
        this.setCallID("0");
        this.setPeerUserID("0");
        this.setIsVoiceless(false);
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public void setSendLP(float sendLP) {
        this.sendLP = sendLP;
    }

    public void setRecvLP(float recvLP) {
        this.recvLP = recvLP;
    }

    public void setMos(float mos) {
        this.mos = mos;
    }

    public void setUdpPing(float udpPing) {
        this.udpPing = udpPing;
    }

    public void setCpuLoad(float cpuLoad) {
        this.cpuLoad = cpuLoad;
    }

    public void setNetworkEnv(String networkEnv) {
        this.networkEnv = networkEnv;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public void setPeerUserID(String peerUserID) {
        this.peerUserID = peerUserID;
    }
}
