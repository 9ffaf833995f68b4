// Stand-in for AWS Amplify (not served for a JVM build).
// configure() reads res/raw/amplifyconfiguration.json; its "storage" "localFolder" names the folder,
// under the app's files directory unless absolute, that stands in for the S3 bucket.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.AuthCategory;
import com.amplifyframework.storage.StorageCategory;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Amplify {
    public static final AuthCategory Auth = new AuthCategory();
    public static final StorageCategory Storage = new StorageCategory();

    /**
     * Ignores the plugin; Amplify adds it for configure to set up.
     */
    public static void addPlugin(Object plugin) {
    }

    public static void configure(Context context) throws AmplifyException {
        int id = context.getResources().getIdentifier("amplifyconfiguration", "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(id)) {
            String folder = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("storage").getString("localFolder");
            File bucket = new File(folder);
            Storage.setBucket(bucket.isAbsolute() ? bucket : new File(context.getFilesDir(), folder));
        } catch (Exception e) {
            throw new AmplifyException("can't read amplifyconfiguration", e);
        }
    }
}
