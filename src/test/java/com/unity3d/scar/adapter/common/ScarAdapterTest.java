/*
 * Checks that the v2100 adapter's signal collector returns request extras carrying the version
 * string given to the adapter's constructor.
 */
package com.unity3d.scar.adapter.common;

import static org.junit.Assert.assertEquals;

import com.unity3d.scar.adapter.v2100.ScarAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScarAdapterTest {

    @Test
    public void signalsCollectorUsesTheFactoryCarryingTheVersion() {
        // The error handler is an empty anonymous class because its interface declares no members.
        ScarAdapter adapter = new ScarAdapter(new IAdsErrorHandler() { }, "21.0.0");
        assertEquals("21.0.0", adapter._signalCollector.collectSignals().getString("adapter_version"));
    }
}
