/*
 * Writes log lines to one file. format builds each line with a timestamp, a level letter, the tag,
 * the message and any stack trace; SaveLastLogger reuses the same format. write opens the file in
 * append mode on first use, then writes and flushes under the object's lock. close drops the
 * writer, so a later write reopens the same file and appends to it.
 */
package com.axhive.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends every line, unencrypted, to a log file.
 */
public class FileLogger extends Log {
    private final File file;
    private Writer writer;

    public FileLogger(File file) {
        this.file = file;
    }

    static String format(int level, String tag, String message, Throwable error) {
        // The level picks a letter from the string by index. With Android's numbers, INFO 4 gives
        // 'I', WARN 5 gives 'W' and ERROR 6 gives 'E', so a warning tagged ImageLoader reads
        // "<time> W/ImageLoader: message".
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + "??VDIWE".charAt(level) + "/" + tag + ": " + message;
        if (error != null) {
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            line += "\n" + trace;
        }
        return line;
    }

    @Override
    protected synchronized void write(int level, String tag, String message, Throwable error) {
        try {
            if (writer == null) {
                file.getParentFile().mkdirs();
                // Opening with append true keeps the lines of earlier runs and of any earlier
                // close.
                writer = new FileWriter(file, true);
            }
            writer.write(format(level, tag, message, error) + "\n");
            // Flushing after every line means the file holds each line as soon as write returns.
            writer.flush();
        } catch (IOException e) {
            // This goes to logcat directly, because LogFactory.get() may route back into this same
            // logger.
            android.util.Log.w("FileLogger", "can't write " + file, e);
        }
    }

    @Override
    public synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }
}
