// Stand-in for OneSignal push (3.x API): its push server can't be had. The tags the app sends are
// kept on the device, in SharedPreferences, and getTags answers with them (null before any).
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {
    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static final String PREFERENCES = "onesignal_tags";
    private static final String TAGS = "tags";
    private static Context appContext;

    /**
     * Ignores both levels, unlike OneSignal, which sets its logcat and on-screen log levels here.
     */
    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public void init() {
            appContext = context.getApplicationContext();
        }
    }

    private static SharedPreferences preferences() {
        return appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static JSONObject stored() {
        try {
            return new JSONObject(preferences().getString(TAGS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void getTags(GetTagsHandler handler) {
        JSONObject tags = stored();
        handler.tagsAvailable(tags.length() == 0 ? null : tags);
    }

    /**
     * Adds the tags to those kept, replacing a tag's old value.
     */
    public static void sendTags(JSONObject tags) {
        JSONObject kept = stored();
        try {
            for (Iterator<String> keys = tags.keys(); keys.hasNext(); ) {
                String key = keys.next();
                kept.put(key, tags.get(key));
            }
        } catch (JSONException e) {
            return;
        }
        preferences().edit().putString(TAGS, kept.toString()).apply();
    }
}
