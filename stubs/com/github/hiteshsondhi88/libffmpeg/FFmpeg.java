/*
 * Runs each command through an ffmpeg executable found on PATH, in a new thread, and posts the
 * callbacks to the main looper.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FFmpeg library (getInstance(context) gives the instance): instead of a bundled binary
 * it hands the arguments to the machine's ffmpeg (Debian's package ffmpeg), on a worker thread,
 * and reports back on the main thread as the library does.
 */
public class FFmpeg {

    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String binary() {
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.canExecute()) {
                return file.getPath();
            }
        }
        return null;
    }

    /** Loads the binary: throws when the machine has none. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // The handler is never called here, unlike the library, whose loadBinary reports success
        // or failure through it.
        if (binary() == null) {
            throw new FFmpegNotSupportedException("ffmpeg is not installed");
        }
    }

    /** Runs ffmpeg with these arguments; the outcome arrives through the handler. */
    public void execute(final String[] command, final ExecuteBinaryResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    public void run() {
                        handler.onStart();
                    }
                });
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    List<String> args = new ArrayList<>();
                    args.add("ffmpeg");
                    // The stub puts -nostdin ahead of the caller's arguments, which the library
                    // does not do.
                    args.add("-nostdin");
                    for (String arg : command) {
                        args.add(arg);
                    }
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        post(new Runnable() {
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException ex) {
                    output.append(ex.getMessage());
                    exitCode = -1;
                }
                final boolean success = exitCode == 0;
                post(new Runnable() {
                    public void run() {
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
