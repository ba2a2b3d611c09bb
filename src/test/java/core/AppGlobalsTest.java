/*
 * Pins down how AppGlobals formats times, works out progress and seek positions, and cleans up
 * translation text.
 */
package core;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppGlobalsTest {

    @Test
    public void timesShowHoursOnlyFromAnHourOn() {
        // 3,599,999 ms is 59:59.999, so the fraction is dropped.
        assertEquals("59:59", AppGlobals.formatTime(3599999));
        // 3,605,000 ms is one hour, zero minutes and five seconds.
        assertEquals("1:00:05", AppGlobals.formatTime(3605000));
    }

    @Test
    public void progressIsZeroWhileTheDurationIsUnknown() {
        // An unset duration gives 0.
        assertEquals(0, AppGlobals.progressPercent(500, C.TIME_UNSET));
        assertEquals(100, AppGlobals.progressPercent(2002, 2002));
        // Half of 2002 ms is 1001 ms.
        assertEquals(1001, AppGlobals.seekPosition(50, 2002));
    }

    @Test
    public void translationTextHasOneLinePerShownLine() {
        // Breaks become newlines, blank lines and leading spaces go, and &amp; becomes &.
        assertEquals("Title\nA: Hi &\nB: Bye", AppGlobals.prepareTranslationText(
                "Title<br>\n\n  A: Hi &amp;<br>\n<br>\nB: Bye<br>\n"));
    }
}
