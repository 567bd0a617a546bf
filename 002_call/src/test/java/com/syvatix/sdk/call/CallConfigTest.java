/*
 * Checks that the hourly config job picks the right device row. A generic row and a row for
 * another device are published before the call center starts, because the job first runs at
 * startup. The test then waits for the generic row's values to appear in LTCallConfig. This class
 * holds only this test, because the job runs that first time only once per process.
 */
package com.syvatix.sdk.call;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syvatix.sdk.Backend;
import com.syvatix.sdk.call.config.LTCallConfig;
import com.syvatix.sdk.call.config.LTCallConfigUpdater;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

/**
 * The media config update (K17): the call center's hourly job finds this device's row in the
 * context domain's device index (the generic one, as there is none for its brand), downloads the
 * config it names and applies its values. The job first runs as the call center comes up, once a
 * process: the configs are published before, and this class holds this one test.
 */
public class CallConfigTest extends ServerTestBase {

    @BeforeClass
    public static void publishConfigs() {
        // the index's top-level key, as the SDK's index class names it
        String key = Arrays.stream(LTCallConfigUpdater.IndexHeader.class.getDeclaredFields())
                .map(field -> field.getAnnotation(JsonProperty.class)).filter(Objects::nonNull).findFirst().get().value();
        Backend.server().calls().setDeviceIndexKey(key);
        // Another device's row with a different clock rate; if it were chosen, the clock rate
        // check below would fail.
        Backend.server().calls().publishDeviceConfig(null, "some-other-device", "*", Map.of("B01", 48000));
        Backend.server().calls().publishDeviceConfig(null, "*", "*", Map.of("B01", 8000, "B16", 1.5, "D02", 2));
    }

    @Test
    public void theHourlyJobDownloadsAndAppliesThisDevicesConfig() {
        // Awaiting threadCnt == 2 shows the generic row has been applied; the other values are
        // then checked directly.
        await(() -> LTCallConfig.getThreadCnt() == 2);

        assertEquals(8000, LTCallConfig.getClockRate());
        assertEquals(1.5f, LTCallConfig.getAdjustTxLevel(), 0);
    }
}
