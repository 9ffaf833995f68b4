/*
 * Runs the uploader that a recording screen gets against a local StationServer on a free port, and
 * checks which callback fires. upload fills in the user, URL, file paths and the success and
 * failure callbacks, starts the upload, and polls until a callback sets outcome. A good recording
 * succeeds and leaves a base64 copy, a missing file reports an encoder error, and an empty email
 * or a stopped server reports a network error.
 */
package com.mirabex.tunekast3.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.modules.FileUploader.UploadParameters;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.axhive.utils.RunnableWithParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;

import roboguice.RoboGuice;
import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private StationServer server;
    private int port;
    private String outcome;

    @Before
    public void startServer() throws Exception {
        // Binding port 0 makes the system choose a free port; the socket is closed so the server
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new StationServer(port, dir);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only the email varies between calls; the tests pass an empty one to get the network error.
     */
    static UserInfo user(String email) {
        UserInfo user = new UserInfo();
        user.setFirstName("Ann");
        user.setLastName("Lee");
        user.setEmail(email);
        user.setTelephone("5551234");
        return user;
    }

    private String upload(String path, UserInfo user, String url) throws InterruptedException {
        // the uploader a recording screen gets, with the type Application set
        FileUploader.Uploader uploader = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(FileUploader.class).createUploader();
        // The injected FileUploader must hand out its MIRABEX_UPLOADER uploader.
        assertEquals(FileUploader.MIRABEX_UPLOADER, uploader.getName());
        // Cleared first so the wait loop below sees only this upload's callback.
        outcome = null;
        uploader.set(UploadParameters.DATA_USER_INFO, user)
                .set(UploadParameters.UPLOAD_URL, url)
                .set(UploadParameters.PATH_TO_FILE, path)
                .set(UploadParameters.PATH_TO_ENCODE_64_FILE, new File(dir, "audio.b64").getPath())
                .set(UploadParameters.ON_SUCCESS, (Runnable) () -> outcome = "success")
                .set(UploadParameters.ON_FAIL, new RunnableWithParams<Object>() {
                    @Override
                    public void run() {
                        // The failure callback's parameter is the error code, so outcome reads
                        // like "error " followed by that code.
                        outcome = "error " + getParam();
                    }
                });
        uploader.uploadRecordedAudio(new HandlerWrapper(), UploadParameters.TYPE_RECORDED_AUDIO);
        // Polls up to 200 times 20 ms, about 4 s, idling the main looper each time so callbacks
        // posted to it can run; returns null if none fired.
        for (int i = 0; i < 200 && outcome == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    @Test
    public void uploadsTheRecordingWithTheUsersDetails() throws Exception {
        File recording = new File(dir, "recording.m4a");
        Files.write(recording.toPath(), new byte[]{1, 2, 3});
        assertEquals("success", upload(recording.getPath(), user("ann@example.com"), "http://127.0.0.1:" + port + "/audio"));
        // Three bytes 1, 2 and 3 encode to "AQID", which must be the whole content of the base64
        // file.
        assertEquals(Base64.getEncoder().encodeToString(new byte[]{1, 2, 3}),
                new String(Files.readAllBytes(new File(dir, "audio.b64").toPath())));
    }

    @Test
    public void reportsEncoderAndNetworkErrors() throws Exception {
        String url = "http://127.0.0.1:" + port + "/audio";
        // A recording that does not exist fails at encoding, before any request is sent.
        assertEquals("error " + UploadParameters.ERROR_ENCODER, upload(new File(dir, "missing.m4a").getPath(), user("ann@example.com"), url));

        File recording = new File(dir, "recording.m4a");
        Files.write(recording.toPath(), new byte[]{1});
        assertEquals("error " + UploadParameters.ERROR_NETWORK, upload(recording.getPath(), user(""), url));
        // With the server stopped, an upload that otherwise matches the success case fails as a
        // network error.
        server.stop();
        assertEquals("error " + UploadParameters.ERROR_NETWORK, upload(recording.getPath(), user("ann@example.com"), url));
    }
}
