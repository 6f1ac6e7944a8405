/*
 * Checks AdsATALog's level filter and its long-text splitting against the entries that
 * Robolectric's ShadowLog records under the library's tag.
 */
package co.welvito.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsATALogTest {

    @Test
    public void writesOnlyAtOrAboveTheLowestLevel() {
        // With WARN as the lowest level, info is dropped while warn and error are kept in order.
        // That gives two entries, the second at ERROR priority.
        AdsATALog.setLogLevel(Log.WARN);
        AdsATALog.i("info");
        AdsATALog.w("warn");
        AdsATALog.e("error");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WelviTo-1.3.1");
        assertEquals(2, logs.size());
        assertEquals("warn", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
    }

    @Test
    public void levelZeroTurnsLoggingOff() {
        // Level 0 suppresses every message, even errors.
        AdsATALog.setLogLevel(0);
        AdsATALog.e("error");

        assertTrue(ShadowLog.getLogsForTag("WelviTo-1.3.1").isEmpty());
    }

    @Test
    public void longTextIsWrittenInPiecesOfThousand() {
        AdsATALog.setLogLevel(Log.VERBOSE);
        // 25 characters repeated 100 times make 2500, so the pieces are 1000, 1000 and 500
        // characters, each written at VERBOSE.
        String text = "0123456789abcdefghijklmno".repeat(100);
        AdsATALog.logLongText(text);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WelviTo-1.3.1");
        assertEquals(3, logs.size());
        assertEquals(text.substring(0, 1000), logs.get(0).msg);
        assertEquals(text.substring(1000, 2000), logs.get(1).msg);
        assertEquals(text.substring(2000), logs.get(2).msg);
        for (ShadowLog.LogItem item : logs) {
            assertEquals(Log.VERBOSE, item.type);
        }
    }
}
