/*
 * Stateless helper; every call reads the clock, so each header carries a fresh timestamp.
 */
package com.syvatix.sdk.setting;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the Authorization header of the AA, API and storage calls:
 * "LT &lt;clientId&gt;:&lt;ts&gt;:&lt;sig&gt;", where ts is the epoch second corrected by the
 * stored server offset and sig the Base64 HmacSHA256 of "&lt;clientId&gt;:&lt;ts&gt;" keyed with
 * the client secret.
 */
public class WebApiSetting {

    public static String createAuthorization(String clientId, String clientSecret) {
        // Example: clientId "c1", a clock of 10500 ms and an offset of 5 give "c1:15"; integer
        // division drops the milliseconds.
        String message = clientId + ":" + (System.currentTimeMillis() / 1000 + LTSetting.getInstance().getDiffTime());
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A null secret is used as the key text "null".
            mac.init(new SecretKeySpec(String.valueOf(clientSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] signature = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 signature on one line, as a header value needs.
            return "LT " + message + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (Exception e) {
            // Missing HmacSHA256 support or a rejected key surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
