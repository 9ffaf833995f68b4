/*
 * Holds the enabled loggers in a static map and exposes them through one Log, all, which fans each
 * call out to every entry. Until configure runs, the map holds only a logcat logger. configure
 * reads the shared preferences through the ContextGetter, so setContextGetter must be called
 * before configure, before any ConfigurationHelper is created and before a file logger is built.
 * ConfigurationHelper edits the same preferences, and its changes take effect at the next
 * configure.
 */
package com.axhive.logging;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Builds the loggers that the saved logging configuration enables and gives one Log that writes
 * to all of them. Logcat and SAVE_LAST are on unless the configuration turns them off; the
 * unencrypted file logger is off until enabled.
 */
public class LogFactory {
    private static final String PREFERENCES = "logging_configuration";

    public enum LogNames {
        LOGCAT(true), SAVE_LAST(true), SAVE_TO_FILE_NO_ENCRYPT(false);

        final boolean enabledByDefault;

        LogNames(boolean enabledByDefault) {
            this.enabledByDefault = enabledByDefault;
        }
    }

    private static ContextGetter contextGetter;
    /**
     * The map is guarded by the class lock. The EnumMap iterates in declaration order, so all
     * writes to logcat, then SAVE_LAST, then the file.
     */
    private static final Map<LogNames, Log> loggers = new EnumMap<>(LogNames.class);
    private static final Log all = new Log() {
        @Override
        protected void write(int level, String tag, String message, Throwable error) {
            // Iterating a copy lets the loggers write outside the class lock, and a configure
            // running at the same moment can't disturb the loop.
            for (Log log : snapshot()) {
                log.write(level, tag, message, error);
            }
        }

        @Override
        public void close() {
            for (Log log : snapshot()) {
                log.close();
            }
        }
    };

    static {
        // SAVE_LAST is on by default but is only built by configure, so before that only logcat
        // receives lines.
        loggers.put(LogNames.LOGCAT, new LogcatLogger());
    }

    private static synchronized Log[] snapshot() {
        return loggers.values().toArray(new Log[0]);
    }

    public static void setContextGetter(ContextGetter getter) {
        contextGetter = getter;
    }

    private static SharedPreferences preferences() {
        return contextGetter.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds the loggers from the saved configuration.
     */
    public static synchronized void configure() {
        SharedPreferences preferences = preferences();
        // Every call builds new logger objects. A SaveLastLogger therefore starts empty after it,
        // and getBy returns the new instances.
        loggers.clear();
        for (LogNames name : LogNames.values()) {
            if (preferences.getBoolean(name.name(), name.enabledByDefault)) {
                loggers.put(name, create(name));
            }
        }
    }

    private static Log create(LogNames name) {
        switch (name) {
            case SAVE_LAST:
                return new SaveLastLogger();
            case SAVE_TO_FILE_NO_ENCRYPT:
                return new FileLogger(new File(contextGetter.getContext().getFilesDir(), "logs/log.txt"));
            default:
                // LOGCAT, the only other name, lands here.
                return new LogcatLogger();
        }
    }

    public static Log get() {
        return all;
    }

    /**
     * The logger of that name, or null when it is not enabled.
     */
    public static synchronized Log getBy(LogNames name) {
        return loggers.get(name);
    }

    /**
     * Reads and changes the saved logging configuration; configure() applies it.
     */
    public static class ConfigurationHelper {
        /**
         * The editor is taken when the helper is made, so that is when the context getter must
         * already be set.
         */
        private final SharedPreferences.Editor editor = preferences().edit();

        public boolean isLoggerEnabled(LogNames name) {
            // This reads the saved preferences, not the editor. A name enabled but not yet saved
            // still reads as its saved or default value.
            return preferences().getBoolean(name.name(), name.enabledByDefault);
        }

        public void enableLogger(LogNames name) {
            editor.putBoolean(name.name(), true);
        }

        public void saveConfig() {
            editor.commit();
        }
    }

    private static class LogcatLogger extends Log {
        @Override
        protected void write(int level, String tag, String message, Throwable error) {
            // A throwable is appended after a newline as Android's stack trace text; without one
            // the message goes out alone at the given level.
            android.util.Log.println(level, tag, error == null ? message : message + "\n" + android.util.Log.getStackTraceString(error));
        }

        @Override
        public void close() {
        }
    }
}
