/*
 * Measures this process's share of CPU time on a background thread. Every second while running, it
 * reads system-wide ticks from /proc/stat and process ticks from /proc/self/stat. It subtracts the
 * previous sample, adds the differences to running totals and logs the interval and cumulative
 * percentages. The thread starts paused; resumeBenchmark takes a baseline and wakes it, and pause
 * halts sampling. The loop ends when state becomes STOPPED, and wait releases the monitor between
 * samples.
 */
package com.brinetec.ttslib.engine;

import android.util.Log;

import com.brinetec.tts.commonlib.LogLevels;

import java.io.BufferedReader;
import java.io.FileReader;

public class CpuBenchmark extends Thread {
    private int currentProcessTicks;
    private int currentTotalTicks;
    private long currentTimeMillis;
    private int lastProcessTicks;
    private int lastTotalTicks;
    private long lastTimeMillis;
    private int sumProcessTicks;
    private int sumTotalTicks;
    private long sumTimeMillis;
    /**
     * Written under the monitor by run, pause and resumeBenchmark; any value other than STOPPED
     * keeps the loop in run alive.
     */
    BenchmarkState state = BenchmarkState.STOPPED;

    /**
     * Read `/proc/stat` or `/proc/self/stat` and parse the tick counts to
     * Integer.
     *
     * @param total true for reading `/proc/stat`, false for reading
     *              `/proc/self/stat`
     * @return number of ticks from /proc/stat entry, or /proc/self/stat entry,
     * depending on total parameter
     */
    private int readCpuTicks(boolean total) {
        // Stays 0 when the file can't be read or parsed, because the catch below swallows the
        // exception.
        int cpuTicks = 0;
        String path = total ? "/proc/stat" : "/proc/self/stat";
        try (FileReader fr = new FileReader(path)) {
            BufferedReader bufferedReader = new BufferedReader(fr);
            String line = "";
            if (total) {
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.startsWith("cpu ")) {
                        String elements[] = line.split("\\s+");
                        // Fields 1 to 3 of the aggregate cpu line are user, nice and system time;
                        // idle and later fields are not counted.
                        cpuTicks = Integer.parseInt(elements[1])
                                + Integer.parseInt(elements[2])
                                + Integer.parseInt(elements[3]);
                    }
                }
            } else {
                line = bufferedReader.readLine();
                String elements[] = line.split("\\s+");
                // Zero-based fields 13 and 14 of /proc/self/stat are this process's user and
                // system time in clock ticks.
                cpuTicks = Integer.parseInt(elements[13])
                        + Integer.parseInt(elements[14]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuTicks;
    }

    private void sample() {
        this.currentTotalTicks = readCpuTicks(true);
        this.currentProcessTicks = readCpuTicks(false);
        this.currentTimeMillis = System.currentTimeMillis();
    }

    private void saveSample() {
        this.lastTotalTicks = this.currentTotalTicks;
        this.lastProcessTicks = this.currentProcessTicks;
        this.lastTimeMillis = this.currentTimeMillis;
    }

    /**
     * Percentages use float division, so a zero tick difference prints NaN or Infinity instead of
     * throwing; e.g. 5 process ticks of 200 total logs 2.50%.
     */
    public void logUsage(long timeDiff, int totalTicksDiff, int processTicksDiff) {
        if (LogLevels.isLevelTwoEnabled)
            Log.d("BrinetecCPUBenchmark", String.format(
                    "last %d ms: process: %d / total: %d = %.2f%% | \u2211time: %d ms, \u2211process: %d / \u2211total: %d = %.2f%%",
                    timeDiff,
                    processTicksDiff,
                    totalTicksDiff,
                    processTicksDiff * 100.0f
                            / totalTicksDiff, this.sumTimeMillis,
                    this.sumProcessTicks,
                    this.sumTotalTicks,
                    this.sumProcessTicks * 100.0f
                            / this.sumTotalTicks));
    }

    private void accumulate() {
        int totalDiff = this.currentTotalTicks - this.lastTotalTicks;
        int processDiff = this.currentProcessTicks - this.lastProcessTicks;
        long timeDiff = this.currentTimeMillis - this.lastTimeMillis;
        this.sumTotalTicks += totalDiff;
        this.sumProcessTicks += processDiff;
        this.sumTimeMillis += timeDiff;
        logUsage(timeDiff, totalDiff, processDiff);
    }

    @Override
    public synchronized void run() {
        this.state = BenchmarkState.PAUSED;
        while (this.state != BenchmarkState.STOPPED) {
            try {
                // Waits up to a second; notify from resumeBenchmark ends the wait early, and the
                // released monitor lets pause and resume run meanwhile.
                wait(1000);
            } catch (InterruptedException e) {
            }
            if (this.state != BenchmarkState.PAUSED) {
                sample();
                accumulate();
                saveSample();
            }
        }
    }

    public synchronized void pause() {
        this.state = BenchmarkState.PAUSED;
    }

    public synchronized void resumeBenchmark() {
        // Takes a baseline first so the next delta covers only time since resuming, not the paused
        // gap.
        sample();
        saveSample();
        this.state = BenchmarkState.RUNNING;
        notify();
    }
}
