/*
 * Writes crash diagnostics into a crash folder under the app's files directory, naming each set
 * crash- plus the current milliseconds, so a later save doesn't overwrite an earlier one.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.os.Debug;

import com.axhive.logging.Log;
import com.axhive.logging.LogFactory;
import com.axhive.logging.SaveLastLogger;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Saves the last logs, and on request a heap dump, to files/crash/ when the app crashes.
 */
@Singleton
public class LogCollector {
    private final File directory;

    @Inject
    public LogCollector(Context context) {
        directory = new File(context.getFilesDir(), "crash");
    }

    public void saveLog(boolean writeHprof) {
        directory.mkdirs();
        String name = "crash-" + System.currentTimeMillis();
        try {
            Log last = LogFactory.getBy(LogFactory.LogNames.SAVE_LAST);
            // Only a SaveLastLogger has kept logs to write; with any other logger, or none, no
            // .log file is made, though the heap dump may still be.
            if (last instanceof SaveLastLogger) {
                Files.write(new File(directory, name + ".log").toPath(),
                        ((SaveLastLogger) last).getLastLogs().getBytes(StandardCharsets.UTF_8));
            }
            if (writeHprof) {
                Debug.dumpHprofData(new File(directory, name + ".hprof").getPath());
            }
        } catch (IOException e) {
            android.util.Log.e("LogCollector", "can't save logs", e);
        }
    }
}
