// Stand-in for mobile-ffmpeg's Config (mobile-ffmpeg is not served): runs the system's ffmpeg and
// ffprobe executables with ProcessBuilder, keeps the last output, and reports ffmpeg's progress to
// the statistics callback.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Config {
    // the return code of a cancelled command, as mobile-ffmpeg gives it
    private static final int RETURN_CODE_CANCEL = 255;

    private static i_2 statisticsCallback;
    private static String lastCommandOutput = "";
    private static Process ffmpegProcess;
    private static boolean cancelled;

    // Resets the statistics; this stand-in keeps none between commands.
    public static void i() {
    }

    public static void b(i_2 callback) {
        statisticsCallback = callback;
    }

    public static String e() {
        return lastCommandOutput;
    }

    // Sets the last return code; nothing reads it back, so this stand-in keeps none.
    public static void j(int returnCode) {
    }

    // Stops the running ffmpeg command.
    public static void nativeFFmpegCancel(long executionId) {
        // The id is ignored: whichever process is running gets destroyed, whereas mobile-ffmpeg
        // cancels only the execution with that id.
        cancelled = true;
        Process process = ffmpegProcess;
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Runs ffmpeg with the arguments and waits for it. Progress lines (-progress) are read here and
     * handed to the statistics callback on this thread; the log goes to the last command output.
     */
    public static int c(long executionId, String[] args) {
        // Runs an external process, and "-progress pipe:1" makes ffmpeg print its progress on
        // stdout. Mobile-ffmpeg runs in-process and gets statistics from native callbacks, with no
        // extra arguments.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-nostats", "-progress", "pipe:1"));
        command.addAll(Arrays.asList(args));
        cancelled = false;
        final StringBuilder log = new StringBuilder();
        int rc;
        try {
            final Process process = new ProcessBuilder(command).start();
            ffmpegProcess = process;
            Thread logReader = new Thread(() -> readAll(new BufferedReader(new InputStreamReader(process.getErrorStream())), log));
            logReader.start();
            BufferedReader progress = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = progress.readLine()) != null) {
                // out_time_us and out_time_ms both hold microseconds
                if ((line.startsWith("out_time_us=") || line.startsWith("out_time_ms=")) && statisticsCallback != null) {
                    try {
                        // Only the time is handed on, as microseconds divided by 1000;
                        // out_time_us=2500000 passes 2500.
                        statisticsCallback.a(new h_2(Long.parseLong(line.substring(line.indexOf('=') + 1).trim()) / 1000));
                    } catch (NumberFormatException e) {
                        // "N/A" before the first frame
                    }
                }
            }
            rc = process.waitFor();
            logReader.join();
        } catch (Exception e) {
            log.append(e).append('\n');
            rc = 1;
        } finally {
            ffmpegProcess = null;
        }
        if (cancelled) {
            rc = RETURN_CODE_CANCEL;
        }
        lastCommandOutput = log.toString();
        return rc;
    }

    // Runs ffprobe with the arguments; its printout becomes the last command output.
    public static int nativeFFprobeExecute(String[] args) {
        List<String> command = new ArrayList<>();
        command.add("ffprobe");
        command.addAll(Arrays.asList(args));
        StringBuilder output = new StringBuilder();
        int rc;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            readAll(new BufferedReader(new InputStreamReader(process.getInputStream())), output);
            rc = process.waitFor();
        } catch (Exception e) {
            output.append(e).append('\n');
            rc = 1;
        }
        lastCommandOutput = output.toString();
        return rc;
    }

    private static void readAll(BufferedReader reader, StringBuilder out) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        } catch (Exception e) {
            // the stream closes when the process is destroyed
        }
    }
}
