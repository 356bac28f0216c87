/*
 * Tests TimingTracker's calibration of a cycle offset and window from recorded miss and catch
 * times, its confidence over time and its log file. The tracker helper puts outcomes straight into
 * throwEvents with chosen millisecond times, so calibrate sees exact data, while recordBad and
 * recordGood use the Robolectric clock moved by idling the main looper. The log tests switch
 * pref_file_logging and the external storage state to show that a file is written only when both
 * allow it.
 */
package com.garmeno.PokeCatchHelper;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimingTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A tracker holding the given outcomes: pairs of time in ms and direction (-1 miss, 1 catch).
     */
    private TimingTracker tracker(long... outcomes) {
        TimingTracker tracker = new TimingTracker(app, 100);
        for (int i = 0; i < outcomes.length; i += 2) {
            // Reads the outcomes two at a time, so an odd count throws out of bounds on the last
            // pair.
            tracker.throwEvents.add(new ThrowEvent(outcomes[i], (int) outcomes[i + 1]));
        }
        return tracker;
    }

    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * calibrate(-1) asks for the best fit; a positive argument forces that window length in
     * seconds, as the forced-window test shows.
     */
    @Test
    public void calibrateTakesThePerfectFitUnderFourThrows() {
        // A miss, a catch and a miss 30 s apart fit only a 30 s window.
        assertEquals("O:0/ W:30", tracker(10000, -1, 40000, 1, 70000, -1).calibrate(-1));
    }

    @Test
    public void calibrateFromFourThrowsAllowsOnlyAWrongFirstCatch() {
        // The first catch falls in the predicted miss half; the other three fit at offset 0.
        assertEquals("O:0/ W:60", tracker(10000, 1, 35000, -1, 50000, -1, 80000, 1).calibrate(-1));
        // A wrong first miss is not allowed: offset 0 is passed over for a perfect fit.
        assertEquals("O:50/ W:45", tracker(70000, -1, 100000, 1, 130000, -1, 190000, 1).calibrate(-1));
    }

    @Test
    public void calibrateTakesTheBestFitOverSeventyPercent() {
        // No window fits all five misses; 45 s fits four of them (80 %).
        assertEquals("O:0/ W:45", tracker(10000, -1, 70000, -1, 100000, -1, 120000, -1, 180000, -1).calibrate(-1));
    }

    @Test
    public void calibrateBreaksTiesTowardSixtySeconds() {
        // 30 s at offset 50 and 60 s at offset 0 both fit three of four throws.
        assertEquals("O:0/ W:60", tracker(50000, -1, 60000, 1, 80000, -1, 100000, 1).calibrate(-1));
    }

    @Test
    public void calibrateForcedWindowKeepsEveryOffset() {
        TimingTracker tracker = tracker(10000, -1, 20000, 1, 45000, -1, 75000, -1, 85000, 1, 95000, -1);
        // Best fit finds nothing over 70 % and keeps the state it had.
        assertEquals("O:0/ W:60", tracker.calibrate(-1));
        // A forced window still searches the offset, so 30 s gives offset 10 and 60 s gives offset
        // 45 even where best fit found nothing.
        assertEquals("O:10/ W:30", tracker.calibrate(30));
        assertEquals("O:45/ W:60", tracker.calibrate(60));
    }

    @Test
    public void confidenceIsHalfBeforeAnyOutcomeThenATriangle() {
        TimingTracker tracker = tracker();
        // With no outcome yet, confidence is 50.
        assertEquals(50, tracker.currentConfidence());
        // A first miss is dated 3.5 s back and anchored 12 s into the cycle: 15.5 s elapsed.
        tracker.recordBad();
        // 14.5 s more makes 30 s elapsed, where confidence is 0; at 90 s it is 100 and at 120 s it
        // is back to 50.
        advance(30000 - 15500);
        assertEquals(0, tracker.currentConfidence());
        advance(60000);
        assertEquals(100, tracker.currentConfidence());
        advance(30000);
        assertEquals(50, tracker.currentConfidence());
    }

    private File logDir() {
        // Log files go to a Logging folder under the app's external files directory.
        return new File(app.getExternalFilesDir(null), "Logging");
    }

    private void setFileLogging(boolean on) {
        // commit writes synchronously, so the next tracker sees the setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_file_logging", on).commit();
    }

    @Test
    public void logFileGetsStartAndALinePerOutcome() throws IOException {
        setFileLogging(true);
        // Storage must read as mounted, or nothing is written, as the next test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TimingTracker tracker = tracker();
        tracker.recordBad();
        advance(20000);
        tracker.recordGood();

        File[] files = logDir().listFiles();
        assertEquals(1, files.length);
        // The file name is 14 digits followed by .txt.
        assertTrue(files[0].getName().matches("\\d{14}\\.txt"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        // A Start line, then one tab-separated line per outcome in order: BAD with 0, then GOOD
        // with 1.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("Start, "));
        assertTrue(lines.get(1).startsWith("BAD\t0\t"));
        assertTrue(lines.get(2).startsWith("GOOD\t1\t"));
    }

    @Test
    public void nothingIsLoggedWithLoggingOrStorageOff() {
        setFileLogging(true);
        // Logging is on but storage was never set mounted, so no folder is made.
        tracker().recordBad();
        assertFalse(logDir().exists());

        setFileLogging(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TimingTracker tracker = tracker();
        tracker.recordBad();
        tracker.recordGood();
        assertFalse(logDir().exists());
        // With logging off, both outcomes are still kept in throwEvents.
        assertEquals(2, tracker.throwEvents.size());
    }
}
