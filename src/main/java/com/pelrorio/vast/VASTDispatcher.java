/*
 * Fires the tracking URLs of one inline ad: dispatch picks them by event, while onProgress and
 * onProgressPercent pick progress trackings by time or percent offset. Every pick goes through
 * send, which records the tracking in an identity set so it fires at most once per dispatcher,
 * then queues a GET on a single worker thread, so requests go out one at a time in queue order.
 */
package com.pelrorio.vast;

import android.util.Log;

import com.pelrorio.vast.model.VASTEvent;
import com.pelrorio.vast.model.VASTInline;
import com.pelrorio.vast.model.VASTTracking;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends an ad's tracking URLs by HTTP GET on a background thread, each tracking once.
 */
public class VASTDispatcher {
    private static final String TAG = "Adman." + VASTDispatcher.class.getSimpleName();

    private final VASTInline ad;
    /**
     * Identity-based, so distinct tracking objects each fire even when their contents match; send
     * synchronizes on the set itself.
     */
    private final Set<VASTTracking> sent = Collections.newSetFromMap(new IdentityHashMap<>());
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public VASTDispatcher(VASTInline ad) {
        this.ad = ad;
    }

    public void dispatch(VASTEvent event) {
        for (VASTTracking tracking : ad.trackings) {
            if (tracking.event == event) {
                send(tracking);
            }
        }
    }

    /**
     * Sends the progress trackings whose time offset is at or before this second.
     */
    public void onProgress(int second) {
        for (VASTTracking tracking : ad.trackings) {
            // Percent offsets are left to onProgressPercent; an offset of 00:00:05 fires once
            // second reaches 5, and never again on later seconds.
            if (tracking.event == VASTEvent.progress && tracking.offset != null && !tracking.offset.endsWith("%")
                    && offsetSeconds(tracking.offset) <= second) {
                send(tracking);
            }
        }
    }

    /**
     * Sends the progress trackings whose percent offset is at or before this percent.
     */
    public void onProgressPercent(int percent) {
        for (VASTTracking tracking : ad.trackings) {
            if (tracking.event == VASTEvent.progress && tracking.offset != null && tracking.offset.endsWith("%")
                    && Double.parseDouble(tracking.offset.substring(0, tracking.offset.length() - 1).trim()) <= percent) {
                send(tracking);
            }
        }
    }

    /**
     * Reads colon-separated parts from the left, multiplying by 60 at each step: "01:02:03.5"
     * gives (1*60+2)*60+3.5 = 3723.5, and a bare "7" gives 7.
     */
    private static double offsetSeconds(String offset) {
        String[] parts = offset.trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return seconds;
    }

    private void send(final VASTTracking tracking) {
        synchronized (sent) {
            // add returns false for a tracking already sent, so repeated events queue nothing; it
            // is marked before the request, so a failed request is not sent again.
            if (!sent.add(tracking)) {
                return;
            }
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(tracking.url).openConnection();
                    // getResponseCode is what performs the request, and the code is only logged.
                    Log.d(TAG, tracking.event + " " + tracking.url + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    Log.w(TAG, "tracking failed: " + tracking.url, e);
                }
            }
        });
    }
}
