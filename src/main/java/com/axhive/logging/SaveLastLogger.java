package com.axhive.logging;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the last lines logged in memory, so a crash report can carry them.
 */
public class SaveLastLogger extends Log {
    static final int MAX_LINES = 200;

    private final Deque<String> lines = new ArrayDeque<>();

    @Override
    protected synchronized void write(int level, String tag, String message, Throwable error) {
        // Drops the oldest line once 200 are held, so the deque never holds more than MAX_LINES.
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        // A line carrying a stack trace spans several text lines but counts as one.
        lines.addLast(FileLogger.format(level, tag, message, error));
    }

    /**
     * The kept lines, oldest first, one a line.
     */
    public synchronized String getLastLogs() {
        return String.join("\n", lines);
    }

    @Override
    public void close() {
    }
}
