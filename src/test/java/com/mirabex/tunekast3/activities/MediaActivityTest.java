/*
 * Tests the media screen's capture, library and upload flows. A StationServer runs on a free local
 * port and stores uploads under filesDir/amplify-storage, and a MediaStoreProvider registered
 * under the "media" authority supplies library rows and files. setUp starts the server and
 * launches the activity with both upload URLs aimed at it and station id 42; tearDown stops the
 * server. Uploads are checked by listing the images and videos folders under the station's storage
 * directory.
 */
package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.utils.StorageDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import roboguice.RoboGuice;
import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {
    /**
     * The st-42 folder matches the station id that setUp passes to the activity.
     */
    private final File storage = new File(RuntimeEnvironment.getApplication().getFilesDir(), "amplify-storage/stgrp-7/st-42");
    private MediaStoreProvider mediaStore;
    private StationServer server;
    private MediaActivity activity;

    @Before
    public void setUp() throws Exception {
        // Registers the provider under the "media" authority, and the tests add library rows and
        // files through it.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        int port;
        // Binding to port 0 lets the system pick a free port; the socket is closed so the server
        // can bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new StationServer(port, new File(RuntimeEnvironment.getApplication().getFilesDir(), "amplify-storage"));
        String url = "http://127.0.0.1:" + port + "/media";
        activity = Robolectric.buildActivity(MediaActivity.class, new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
                .putExtra(MediaActivity.IMAGE_UPLOAD_URL, url).putExtra(MediaActivity.VIDEO_UPLOAD_URL, url)
                .putExtra(MediaActivity.STATION_ID, "42")).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * After the click, 500 ms of main looper time lets posted work and animations run.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void fillForm(String email) {
        ((EditText) activity.findViewById(R.id.media_name_et)).setText("Ann");
        ((EditText) activity.findViewById(R.id.media_lname_et)).setText("Lee");
        ((EditText) activity.findViewById(R.id.media_email_et)).setText(email);
        ((EditText) activity.findViewById(R.id.media_phone_et)).setText("+1 415.555.2671");
    }

    /**
     * The upload runs off the main thread, so this polls up to 200 × 20 ms = 4 s for the overlay.
     * It returns the background's resource id, which tells the success image from the error image.
     */
    private int sendAndAwaitOverlay() throws InterruptedException {
        click(R.id.media_send_button);
        View overlay = activity.findViewById(R.id.permissions);
        for (int i = 0; i < 200 && overlay.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        return shadowOf(((ImageView) activity.findViewById(R.id.permission_background)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The send button's image shows whether the form is valid: one drawable when enabled and
     * another when disabled.
     */
    private int sendButtonImage() {
        return shadowOf(((ImageView) activity.findViewById(R.id.media_send_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoIsTakenAndSentWithTheUsersDetails() throws Exception {
        // Taking a photo shows the form below the header, together with a back button.
        click(R.id.media_take_photo_view);
        View form = activity.findViewById(R.id.media_send_scroll_layout);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_header_back_button).getVisibility());
        assertTrue(form.getTop() >= activity.findViewById(R.id.media_header_layout).getBottom());
        fillForm("ann@example.com");
        assertEquals(R.drawable.tk8_record_send_button, sendButtonImage());

        assertEquals(R.drawable.media_success_message, sendAndAwaitOverlay());
        String[] sent = new File(storage, "images").list();
        assertEquals(1, sent.length);
        // The sent file is named with 1 to 15 lowercase hex digits plus .jpg, and the user's
        // details, phone included, are stored.
        assertTrue(sent[0].matches("[0-9a-f]{1,15}\\.jpg"));
        UserInfo stored = (UserInfo) RoboGuice.getInjector(activity).getInstance(StorageDAO.class).restoreData(UserInfo.class);
        assertEquals("+1 415.555.2671", stored.getTelephone());
    }

    @Test
    public void formNeedsAValidEmailAndFailuresShowTheErrorOverlay() throws Exception {
        click(R.id.media_take_photo_view);
        fillForm("ann@");
        // "ann@" fails email validation, so the button looks disabled and clicking it uploads
        // nothing; the images folder is never created, so list() returns null.
        assertEquals(R.drawable.tk8_record_send_button_disabled, sendButtonImage());
        click(R.id.media_send_button);
        assertNull(new File(storage, "images").list());

        fillForm("ann@example.com");
        // With the server stopped, the upload fails and the error overlay appears.
        server.stop();
        assertEquals(R.drawable.media_error_message, sendAndAwaitOverlay());

        click(R.id.permission_ok);
        // After the overlay is dismissed, the provider's file with id 1 is deleted, and sending
        // again must also show the error overlay.
        mediaStore.files.get(1L).delete();
        assertEquals(R.drawable.media_error_message, sendAndAwaitOverlay());
    }

    @Test
    public void recordingPausesTheRadioAndResumesItAfter() {
        AudioServiceController audio = RoboGuice.getInjector(activity).getInstance(AudioServiceController.class);
        // In video mode the first tap starts recording and pauses the radio. The second tap stops
        // it, resumes the radio and shows the form for a video uri.
        audio.playRadio();
        click(R.id.media_video_button);
        click(R.id.media_take_photo_view);
        assertTrue(audio.isPaused());
        click(R.id.media_take_photo_view);
        assertTrue(audio.isPlaying() && audio.isRadio());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_send_scroll_layout).getVisibility());
        assertTrue(activity.fileUri.toString().contains("/video/"));
    }

    @Test
    public void frontCameraSavesAtItsMountingAngleAndTurnsOnlyThePreviewBack() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera is mounted at 270 degrees. The saved picture keeps rotation 270, while
        // the preview is turned back to (360 − 270) % 360 = 90.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        click(R.id.media_facing_view);

        // Reads the activity's private camera field through reflection.
        Field field = MediaActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        assertEquals(270, shadowOf(camera.getParameters()).getRotation());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
    }

    /**
     * Builds the external files content uri for a provider row id.
     */
    private Uri uri(long id) {
        return Uri.parse(MediaStore.Files.getContentUri("external") + "/" + id);
    }

    @Test
    public void libraryShowsNewestFirstFiltersAndRefusesLongVideos() throws Exception {
        // Rows get ids 1, 2 and 3 in the order added, so id 2 is the video and id 3, the newest,
        // is preselected.
        mediaStore.add(1, ".jpg");
        mediaStore.add(3, ".mp4");
        mediaStore.add(1, ".jpg");
        click(R.id.media_library_button);
        RecyclerView grid = activity.findViewById(R.id.media_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(uri(3), activity.fileUri);
        // The photo filter leaves 2 items and the video filter leaves 1.
        click(R.id.media_library_allphotos);
        assertEquals(2, grid.getAdapter().getItemCount());
        click(R.id.media_library_allvideos);
        assertEquals(1, grid.getAdapter().getItemCount());

        // A video lasting 30001 ms is refused with a dialog and the form stays hidden, while a
        // 5000 ms video is accepted in a later test.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, uri(2)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "30001");
        activity.changeVideoView(uri(2));
        click(R.id.media_select_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.findViewById(R.id.media_send_scroll_layout).getVisibility() == View.VISIBLE);

        activity.changeMainImage(uri(1));
        click(R.id.media_select_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_send_scroll_layout).getVisibility());
    }

    @Test
    public void libraryWithOnlyAVideoPicksAndSendsIt() throws Exception {
        // Writing three bytes gives the upload some file content; tapping the overlay picks the
        // video, and it lands in the videos folder.
        long id = mediaStore.add(3, ".mp4");
        Files.write(mediaStore.files.get(id).toPath(), new byte[]{1, 2, 3});
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(activity, uri(id)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        click(R.id.media_library_button);
        RecyclerView grid = activity.findViewById(R.id.media_recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageoverlay).performClick();
        assertEquals(uri(id), activity.fileUri);
        click(R.id.media_select_button);
        fillForm("ann@example.com");
        assertEquals(R.drawable.media_success_message, sendAndAwaitOverlay());
        assertEquals(1, new File(storage, "videos").list().length);
    }

    @Test
    public void libraryListsEachRowOnceAcrossPages() {
        // 35 rows, then five scrolls to the end to load more pages; the count must stay 35, so no
        // row appears twice.
        for (int i = 0; i < 35; i++) {
            mediaStore.add(1, ".jpg");
        }
        click(R.id.media_library_button);
        RecyclerView grid = activity.findViewById(R.id.media_recycler_view);
        for (int i = 0; i < 5; i++) {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(35, grid.getAdapter().getItemCount());
    }
}
