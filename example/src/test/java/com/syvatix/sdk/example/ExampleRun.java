/*
 * Runs Example.start once under Robolectric, with the test application as context. The licence key
 * falls back to a fixed placeholder; the URL has no fallback and is null when the property is
 * unset.
 */
package com.syvatix.sdk.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example in a Robolectric app against the AA server at -Dexample.aaUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        Example.start(RuntimeEnvironment.getApplication(),
                System.getProperty("example.licenceKey", "example-licence-key"), System.getProperty("example.aaUrl"));
    }
}
