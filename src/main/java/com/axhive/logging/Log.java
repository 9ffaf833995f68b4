/*
 * Base of every logger. The public i, w and e forms fix a level and a tag, then pass both to the
 * subclass's write. close releases whatever the subclass holds.
 */
package com.axhive.logging;

/**
 * A logger. Each form ends in {@link #write}; a class tag is the class's simple name.
 */
public abstract class Log {
    /**
     * These equal Android's level numbers (4, 5 and 6), so LogcatLogger passes them straight to
     * println and FileLogger uses them as an index.
     */
    protected static final int INFO = android.util.Log.INFO;
    protected static final int WARN = android.util.Log.WARN;
    protected static final int ERROR = android.util.Log.ERROR;

    protected abstract void write(int level, String tag, String message, Throwable error);

    public abstract void close();

    private static String tag(Class clazz) {
        return clazz == null ? "(no class)" : clazz.getSimpleName();
    }

    public void i(Class clazz, String message) {
        write(INFO, tag(clazz), message, null);
    }

    public void i(String tag, String message) {
        write(INFO, tag, message, null);
    }

    public void w(Class clazz, String message) {
        write(WARN, tag(clazz), message, null);
    }

    public void w(String message) {
        // The tag here is empty rather than a class name.
        write(WARN, "", message, null);
    }

    public void e(Class clazz, String message) {
        write(ERROR, tag(clazz), message, null);
    }

    public void e(Class clazz, String message, Throwable error) {
        write(ERROR, tag(clazz), message, error);
    }
}
