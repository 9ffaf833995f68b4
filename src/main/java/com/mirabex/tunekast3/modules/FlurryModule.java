/*
 * Wraps the Flurry analytics SDK as an application module. initialize builds the agent from a
 * Context and an API key. The session methods then start, end or restart Flurry sessions on that
 * stored context. Each start first applies the user's data-sale opt-out from default shared
 * preferences. initialize must run before any session call, since they all use the stored context.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.axhive.logging.LogFactory;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;

public class FlurryModule extends ApplicationModule implements FlurryHelper.FlurryExtension {
    private Context context;

    @Override
    public void initialize(Object... objects) {

        context = (Context) objects[0];
        final String flurryKey = (String) objects[1];
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(false)
                .withIncludeBackgroundSessionsInMetrics(true)
                .withLogLevel(Log.INFO)
                .withPerformanceMetrics(FlurryPerformance.ALL)
                .build(context, flurryKey);
        FlurryAgent.setReportLocation(true);

        LogFactory.get().i(FlurryModule.class, "flurry: Initialize");
    }

    @Override
    public void startSession() {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Opt-out is an int preference and only 1 opts out. A missing key reads as 0, and any
        // other value, for example 2, counts as not opted out.
        final boolean isOptOut = preferences.getInt("opt_out", 0) == 1;
        FlurryAgent.setDataSaleOptOut(isOptOut);
        FlurryAgent.onStartSession(context);
        LogFactory.get().i(FlurryModule.class, "Start session");
    }

    @Override
    public void stopSession() {

        FlurryAgent.onEndSession(context);
        LogFactory.get().i(FlurryModule.class, "Stop session");
    }

    @Override
    public void restartSession() {

        // Ends the current session only if one is active, then applies the current opt-out and
        // starts a new session. A changed preference therefore takes effect without waiting for
        // the next stopSession and startSession pair.
        if(FlurryAgent.isSessionActive()) {
            FlurryAgent.onEndSession(context);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean isOptOut = preferences.getInt("opt_out", 0) == 1;
        FlurryAgent.setDataSaleOptOut(isOptOut);
        FlurryAgent.onStartSession(context);
        LogFactory.get().i(FlurryModule.class, "Restart session");
    }

    @Override
    public void event(String event) {

        FlurryAgent.logEvent(event);
        LogFactory.get().i(FlurryModule.class, "Send event: " + event);
    }

    @Override
    public String getName() {

        return "ComScore";
    }
}
