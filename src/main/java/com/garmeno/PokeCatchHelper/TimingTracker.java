/*
 * Learns the timing of a repeating miss/catch cycle from button presses and predicts where the
 * current moment falls in it. recordBad and recordGood back-date each press by a fixed delay and
 * store it as a ThrowEvent relative to a timeBase fixed at the first press after reset. calibrate
 * tries candidate cycle lengths and offsets against those events and keeps the best offset, cycle
 * and window. currentConfidence turns that model into a score from 0 to maxValue. reset starts a
 * new session; optional file logging writes a line per press and, with debug features on,
 * calibration details.
 */
package com.garmeno.PokeCatchHelper;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TimingTracker {

    public enum Outcome {
        GOOD, BAD, UNKNOWN
    }

    public enum LogState {
        CREATED, STARTED
    }

    /**
     * Outcome of the previous press; a change of outcome starts a new run in recordBad or
     * recordGood.
     */
    Outcome lastOutcome = Outcome.UNKNOWN;

    /**
     * CREATED until the first press after reset calls startLogging, which sets STARTED; the record
     * methods use CREATED to re-anchor timeBase, and currentConfidence returns a neutral value
     * while in it.
     */
    public LogState state;
    int trend;
    int phase;
    int maxValue;
    /**
     * badRunStart is the time of the first bad press in the current run of bads; lastBadTime is 0
     * for a run of one, then the latest bad time. The good pair works the same way.
     */
    long badRunStart;
    long lastBadTime;
    long goodRunStart;
    long lastGoodTime;

    File logFile = null;
    public String logFileName;
    private Context context;
    File logDir = null;
    /**
     * Read from preferences only in the constructor; once turned off by a failure it stays off for
     * this tracker.
     */
    boolean fileLogging = false;
    /**
     * Enables failure toasts and the calibration trace; the trace is still written only while
     * fileLogging is on.
     */
    boolean debugFeatures = false;

    long cycle30 = 30000;
    long cycle180 = 180000;
    /**
     * Default model: a 60000 ms miss window inside a 120000 ms cycle. Every assignment in this
     * class keeps cycle at twice window, which holds currentConfidence within 0..maxValue.
     */
    long window = 60000;
    long cycle = window * 2;
    /**
     * Computed once from the initial cycle: 120000 × 0.1 = 12000 ms; later changes to cycle do not
     * alter it.
     */
    long margin = (long) (cycle * 0.1);
    /**
     * Offset step for calibrate's scan, so a 120000 ms cycle is tried at 49 offsets, 0 through
     * 120000.
     */
    long step = 2500;
    /**
     * Presses are back-dated by these delays: 3500 ms for a miss, 5000 ms for a catch.
     */
    long badDelay = 3500;
    long goodDelay = badDelay + 1500;

    /**
     * timeBase is the uptime origin for event times; offset is the calibrated shift added to
     * elapsed time before it is reduced modulo cycle.
     */
    long timeBase = 0;
    long offset = 0;

    /**
     * throwEvents holds presses since reset, in order; cycleCandidates holds the configs calibrate
     * scans when not given a fixed window.
     */
    List<ThrowEvent> throwEvents;
    List<CycleConfig> cycleCandidates;

    TimingTracker(Context context, int maxPhaseValue)
    {
        this.context = context;
        fileLogging = PrefsHelper.getBooleanPref(context, "pref_file_logging", false);
        debugFeatures = PrefsHelper.getBooleanPref(context, "pref_debug_features", false);

        // Both lists are created before reset, which clears them and would otherwise dereference
        // null.
        cycleCandidates = new ArrayList<>();
        throwEvents = new ArrayList<>();
        maxValue = maxPhaseValue;
        reset();
    }

    /**
     * Shows reason as a long toast only when debug features are on; otherwise failures are silent.
     */
    private void reportFailure(String reason)
    {
        if (debugFeatures) {
                Toast.makeText(context.getApplicationContext(), reason,
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a fresh list on each call, so callers may clear or extend it; the 60000 ms window is
     * tried first.
     */
    private List<CycleConfig> defaultCycles() {
        List<CycleConfig> results = new ArrayList<>();
        results.add(new CycleConfig(60000));
        results.add(new CycleConfig(30000));
        results.add(new CycleConfig(90000));
        results.add(new CycleConfig(120000));
        results.add(new CycleConfig(45000));
        results.add(new CycleConfig(75000));
        results.add(new CycleConfig(105000));
        return results;
    }

    private String formatState()
    {
        // Integer division truncates: offset 7500 and window 60000 give "O:7/ W:60".
        return "O:" + Long.toString(offset / 1000) + "/ W:" + Long.toString(window/1000);
    }

    /**
     * Scores each candidate cycle at offsets in 2500 ms steps against the recorded events. A
     * windowSeconds of 30 or 60 tests only that window, so 30 means a 60000 ms cycle. Returns a
     * string such as "O:5/ W:60".
     */
    public String calibrate(int windowSeconds) {
        List<ThrowWindow> results = new ArrayList<>();
        List<ThrowWindow> cycleResults = new ArrayList<>();
        // Any other windowSeconds scans cycleCandidates: the defaults after reset, or the refined
        // candidate followed by the defaults after a sorted pick.
        List<CycleConfig> cyclesToProcess = cycleCandidates;
        long tmpOffset = 0;
        try {
            switch (windowSeconds) {
                case 30: {
                    cyclesToProcess = new ArrayList<>();
                    cyclesToProcess.add(new CycleConfig(30000));
                }
                break;

                case 60: {
                    cyclesToProcess = new ArrayList<>();
                    cyclesToProcess.add(new CycleConfig(60000));
                }
                break;
            }

            for (CycleConfig config : cyclesToProcess) {
                if (debugFeatures) {
                    writeLine("");
                    writeLine("");
                    writeLine("cycleSize, " + config.cycle);
                    writeLine("start Offset, " + offset);
                }
                // The bound is inclusive, so offset 0 and an offset equal to the cycle are both
                // tried; they predict the same directions.
                for (tmpOffset = 0; tmpOffset <= config.cycle; tmpOffset = tmpOffset + step) {
                    if (debugFeatures) {
                        writeLine("tmpOffset = " + tmpOffset);
                    }

                    int confidenceCount = 0;
                    int firstEventMismatch = 0;
                    boolean firstEvent = true;

                    for (ThrowEvent e : throwEvents) {
                        double adjustedTime = e.time + tmpOffset;

                        if (debugFeatures) {
                            writeLine("adjustedTime = " + adjustedTime);
                        }
                        // Inside the window counts as a miss (-1), outside as a catch (1)
                        int direction = (((long) adjustedTime % config.cycle) < (config.window)) ? -1 : 1;

                        // Example with events at 12000 (miss) and 72000 (catch), a 60000 ms window
                        // and offset 0: 12000 % 120000 < 60000 predicts -1 and 72000 predicts 1,
                        // so both match.
                        if (direction == e.direction) {
                            confidenceCount++;
                        }

                        // Only the very first event can set the flag, and only when it was a catch
                        // predicted as a miss.
                        if (firstEvent) {
                            firstEvent = false;
                            if ((e.direction == 1) && (direction != e.direction)) {
                                firstEventMismatch = 1;
                            }
                        }
                    }

                    if (debugFeatures) {
                        writeLine("confidenceCount = " + confidenceCount + ", throws = " + throwEvents.size());
                    }

                    // Early confidence check. Overall, was accurate within the window?
                    if (throwEvents.size() < 4) {
                        // With fewer than four events only a perfect score is accepted, and the
                        // first such offset wins; with no events 0 equals 0, so the first
                        // candidate at offset 0 is taken at once.
                        if (confidenceCount == throwEvents.size()) {
                            offset = tmpOffset;
                            cycle = config.cycle;
                            window = config.window;
                            if (debugFeatures) {
                                writeLine("currentOffset = " + offset + ", currentCycleSize = " + cycle + ", currentWindowSize = " + window);
                            }

                            return formatState();
                        }
                    } else if ((confidenceCount == throwEvents.size()) ||                                   // Perfect confidence
                            ((confidenceCount == throwEvents.size() - 1) && (firstEventMismatch == 1))) {   // Allow the first to be wrong
                        // A perfect score, or all but a mispredicted first catch, ends the scan at
                        // once and leaves cycleCandidates unchanged.
                        offset = tmpOffset;
                        cycle = config.cycle;
                        window = config.window;
                        if (debugFeatures) {
                            writeLine("currentOffset = " + offset + ", currentCycleSize = " + cycle + ", currentWindowSize = " + window);
                        }

                        return formatState();
                    }

                    // The size is at least 1 here, since an empty list returns above. Example: 8
                    // matches out of 10 give 80, which passes the 70 threshold; a fixed 30 or 60
                    // request keeps every offset regardless.
                    int percentMatched = (int) (100.0 * confidenceCount / throwEvents.size());
                    if ((percentMatched > 70) || (windowSeconds==30)||(windowSeconds==60)) {
                        ThrowWindow cycleData = new ThrowWindow(config.window, config.gap, tmpOffset, percentMatched);
                        cycleResults.add(cycleData);
                    }
                }
                // If this cycle got any good hits, keep it.
                // Otherwise disregard.
                if (cycleResults.size() != 0) {
                    results.addAll(cycleResults);
                }
            }

            // With no scored entries, offset, cycle and window keep their previous values and the
            // returned string reflects them.
            if (results.size() > 0) {
                Collections.sort(results,
                        new WindowComparator());

                ThrowWindow bestOption = results.get(0);
                offset = bestOption.offset;
                // cycle becomes window plus gap and window half of it, so the saved model keeps
                // cycle at twice window.
                cycle = bestOption.window + bestOption.gap;
                window = cycle / 2;

                cycleCandidates.clear();
                // The next run tries window plus half the gap first: 45000 + 22500 = 67500. The
                // defaults follow.
                cycleCandidates.add(new CycleConfig(bestOption.window + (bestOption.gap / 2)));
                cycleCandidates.addAll(defaultCycles());
            }

            if (debugFeatures) {
                writeLine("currentOffset = " + offset + ", currentCycleSize = " + cycle + ", currentWindowSize = " + window);
            }

            return formatState();
        } catch (Exception e) {
            if (debugFeatures) {
                String message = e.toString();
                writeLine("error = " + message);
            }

            // The exception is rethrown after logging, so callers still see the failure.
            throw e;
        }
    }

    /**
     * Runs only in CREATED. Each handled failure only turns file logging off, and state still
     * becomes STARTED.
     */
    public void startLogging() {
        if (state != LogState.CREATED) {
            return;
        }

        try {
            if (!isStorageMounted() || !fileLogging) {
                fileLogging = false;
                reportFailure("isExternalStorageWritable failed");
            } else if (!prepareLogDir("Logging")) {
                fileLogging = false;
                reportFailure("directory create failed");
            } else {
                // Get a date-time string to use as the file name
                Date now = new Date();
                SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
                // One log file per session, named from the current local time.
                logFileName = ft.format(now) + ".txt";

                try {
                    logFile = new File(logDir, logFileName);
                    logFile.createNewFile();
                    // The first line records the uptime at which logging began.
                    writeLine("Start, " + Long.toString(SystemClock.uptimeMillis()));
                } catch (Exception e) {
                    fileLogging = false;
                    reportFailure("file creation failed");
                }
            }

            state = LogState.STARTED;
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Opens the file in append mode for every line and closes it again, so each line is flushed
     * before this returns.
     */
    public void writeLine(String data) {
        if (!fileLogging) {
            return;
        }

        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile, true));
            bufferedWriter.append(data);
            bufferedWriter.newLine();
            bufferedWriter.flush();
            bufferedWriter.close();

        } catch (IOException e) {
            // One failed write disables logging for the rest of this tracker's life.
            fileLogging = false;
            reportFailure("file creation failed");
        }
    }

    /**
     * Clears events and candidates and returns to CREATED, so the next press re-anchors timeBase;
     * offset, window and cycle keep their calibrated values.
     */
    public void reset() {
        lastOutcome = Outcome.UNKNOWN;
        throwEvents.clear();
        cycleCandidates.clear();
        cycleCandidates = defaultCycles();
        lastGoodTime = 0;
        goodRunStart = 0;
        lastBadTime = 0;
        badRunStart = 0;

        state = LogState.CREATED;
    }

    /**
     * Creates subdir under the app's external files directory if needed; returns true when it
     * exists afterwards.
     */
    public boolean prepareLogDir(String subdir) {
        logDir = new File(context.getApplicationContext().getExternalFilesDir(null), subdir);
        return logDir.exists() || logDir.mkdirs();
    }

    public int currentConfidence()
    {
        if (state == LogState.CREATED)
        {
            // Before the first press there is no time origin, so the score sits at half of
            // maxValue.
            return maxValue / 2;
        }
        else
        {
            // Adding one cycle keeps the dividend positive, since elapsed time and offset are not
            // negative and only a quarter cycle is subtracted.
            double cyclePos = (SystemClock.uptimeMillis() - timeBase + offset - (cycle * 0.25) + cycle) % cycle;

            // A triangle over the cycle. It peaks at maxValue when cyclePos equals window, three
            // quarters into the unshifted cycle, which is the middle of the span calibrate
            // predicts as catch. It is zero at cyclePos 0, the middle of the miss span. Example:
            // maxValue 100, window 60000, cyclePos 30000 gives (60000 − 30000) / 60000 × 100 = 50.
            return (int) (((window - Math.abs(cyclePos - window)) / window) * maxValue);
        }
    }

    public void recordBad() {
        // Example: a press at uptime 100000 is stored as 96500.
        long time = SystemClock.uptimeMillis() - badDelay;

        if (state == LogState.CREATED)
        {
            try {
                startLogging();
            }
            catch (Exception ex)
            {
                // Logging failure is not catastrophic
            }
            // On the first press of a session, timeBase is placed margin before it, so this miss
            // sits at 12000 ms, inside the default 60000 ms window.
            timeBase = time - margin;
            offset = 0;
            trend = 1;
            phase = 0;
        }

        writeLine("BAD\t0\t" + Long.toString(time));

        if (lastOutcome != Outcome.BAD) {
            badRunStart = time;
            lastBadTime = 0;
        } else {
            lastBadTime = time;
        }

        lastOutcome = Outcome.BAD;

        throwEvents.add(new ThrowEvent(time - timeBase, -1));
    }

    public void recordGood() {
        long time = SystemClock.uptimeMillis() - goodDelay;

        if (state == LogState.CREATED)
        {
            try {
                startLogging();
            }
            catch (Exception ex)
            {
                // Logging failure is not catastrophic
            }
            // On the first press as a catch, timeBase goes margin plus window earlier, so with the
            // defaults the catch sits at 72000 ms, past the 60000 ms window and in the catch span.
            timeBase = time - (margin + window);
            offset = 0;
            trend = -1;
            phase = maxValue;
        }

        writeLine("GOOD\t1\t" + Long.toString(time));

        if (lastOutcome != Outcome.GOOD) {
            goodRunStart = time;
            lastGoodTime = 0;
        } else {
            lastGoodTime = time;
        }

        lastOutcome = Outcome.GOOD;

        throwEvents.add(new ThrowEvent(time - timeBase, 1));
    }

    /**
     * True only when external storage reports MEDIA_MOUNTED.
     */
    public boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
