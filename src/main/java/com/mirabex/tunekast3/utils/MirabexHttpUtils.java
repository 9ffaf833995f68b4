/*
 * Sends form-encoded requests to the station's server through the private request method, which
 * sets the shared User-Agent, writes a body when given one, and returns the response text only for
 * status 200. encode builds the query or form string from name/value pairs for both the GET helper
 * and the recording upload. The GET helper runs on the caller's thread and calls back directly,
 * while the upload runs on a new thread and posts its callbacks through a HandlerWrapper. The
 * static userAgent is shared by all instances, so updateUserAgent changes it for every later
 * request.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.mirabex.tunekast3.models.UserInfo;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Singleton;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The app's requests to the station's server.
 */
@Singleton
public class MirabexHttpUtils {
    /**
     * Static, so one value serves every request in the process; it stays at this default until
     * updateUserAgent runs.
     */
    private static String userAgent = "TuneKast";

    /**
     * Sets the User-Agent of every request; null gives "package/version (Android release)".
     */
    public static void updateUserAgent(Context context, String agent) {
        if (agent == null) {
            String version = "";
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                LogFactory.get().e(MirabexHttpUtils.class, "no package info", e);
            }
            agent = context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + ")";
        }
        userAgent = agent;
    }

    /**
     * Joins pairs as name=value with '&', each side URL-encoded in UTF-8; a null value becomes
     * empty, so ("a", null) and ("b", "x y") give a=&b=x+y.
     */
    private static String encode(List<Pair<String, String>> params) {
        StringBuilder query = new StringBuilder();
        for (Pair<String, String> param : params) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.first, StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(param.second == null ? "" : param.second, StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    /**
     * Sends the request, with the form as its body when there is one; the answer's body, or null
     * when the server did not answer 200.
     */
    private static String request(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestProperty("User-Agent", userAgent);
            if (form != null) {
                // setDoOutput makes HttpURLConnection send a POST instead of a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, other 2xx codes included, gives null, which both callers
            // treat as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The whole body is copied into memory before it is decoded as UTF-8.
                in.transferTo(body);
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs after the null return, after the body read, and when an exception escapes.
            connection.disconnect();
        }
    }

    /**
     * GETs the URL with the params as its query, on the calling thread; the body goes to
     * onSuccess's param. Any failure runs onFailure.
     */
    public void uploadStringOverGet(String url, List<Pair<String, String>> params, RunnableWithParams<String> onSuccess, Runnable onFailure) {
        String body = null;
        try {
            // Adds '&' when the URL already has a query, else '?'; a URL ending in ?x=1 plus the
            // pair (a, b) becomes ...?x=1&a=b.
            body = request(url + (url.contains("?") ? "&" : "?") + encode(params), null);
        } catch (Exception e) {
            LogFactory.get().e(MirabexHttpUtils.class, "GET failed: " + url, e);
        }
        // A non-200 answer and a thrown exception both arrive here as null and run onFailure.
        if (body == null) {
            onFailure.run();
        } else {
            // The body reaches the callback by setting the runnable's param before running it.
            onSuccess.setParam(body);
            onSuccess.run();
        }
    }

    /**
     * On a worker thread: writes the recording base64-encoded to pathToEncode64File, then POSTs it
     * with the user's details to uploadUrl. The server accepts with result_code 1. Each outcome
     * runs its callback through the handler.
     */
    public void uploadRecordedAudio(final HandlerWrapper handler, final UserInfo userInfo, final String uploadUrl,
                                    final String pathToFile, final String pathToEncode64File, final Runnable onSuccess,
                                    final Runnable onEncoderError, final Runnable onNetworkError) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String audio;
                try {
                    // The whole recording is read into memory; NO_WRAP gives one line with no line
                    // breaks, so it can go as a single form value.
                    audio = Base64.encodeToString(Files.readAllBytes(Paths.get(pathToFile)), Base64.NO_WRAP);
                    // The encoded copy is written before any network call; a failure in either
                    // step runs onEncoderError and skips the upload.
                    Files.write(Paths.get(pathToEncode64File), audio.getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    LogFactory.get().e(MirabexHttpUtils.class, "can't encode " + pathToFile, e);
                    handler.post(onEncoderError);
                    return;
                }
                boolean accepted = false;
                try {
                    String body = request(uploadUrl, encode(Arrays.asList(
                            new Pair<>("fname", userInfo.getFirstName()),
                            new Pair<>("lname", userInfo.getLastName()),
                            new Pair<>("email", userInfo.getEmail()),
                            new Pair<>("phone", userInfo.getTelephone()),
                            new Pair<>("audio", audio))));
                    // Accepted only for a 200 answer whose JSON has result_code 1; a missing field
                    // reads as 0, and a non-JSON body throws into the catch below, both ending as
                    // a network error.
                    accepted = body != null && new JSONObject(body).optInt("result_code") == 1;
                } catch (Exception e) {
                    LogFactory.get().e(MirabexHttpUtils.class, "upload failed: " + uploadUrl, e);
                }
                // Once encoding succeeds, exactly one of the two callbacks is posted, running on
                // the main thread by way of the handler.
                handler.post(accepted ? onSuccess : onNetworkError);
            }
        }).start();
    }
}
