/*
 * Runs a screen where the user takes a photo, records a clip of up to 30 seconds or picks an item
 * from the media store, then fills in name, email and phone and sends it. mediaState holds the
 * mode (library, photo or video) under the send form; fileUri and mediaType carry the item from
 * each capture or pick path to sending. Sending uploads the file to Amplify Storage under a
 * station key, then reports the key and form fields to an image or video URL and shows a success
 * or error overlay from the reply. onResume opens the camera and onPause releases it; recording
 * unlocks it for a MediaRecorder until releaseMediaRecorder relocks it.
 */
package com.mirabex.tunekast3.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.MediaModel;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.modules.FileUploader;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.ui.MediaLibraryAdapter;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.Pair;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.StorageException;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.bumptech.glide.Glide;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaActivity extends BaseActivity {

    /**
     * Intent extra keys: onCreate reads the two URLs and the station id from them, uploadUserInfo
     * picks one URL by media type, and sendFile puts the station id into the storage key.
     */
    public static final String IMAGE_UPLOAD_URL = "imageUploadUrl";
    public static final String VIDEO_UPLOAD_URL = "cideoUploadUrl";
    public static final String STATION_ID = "stationId";
    /**
     * Screen modes kept in mediaState; the screen starts in STATE_PHOTO, and the mode decides
     * which controls closeSendState brings back and whether setFlashMode acts at all.
     */
    private static int STATE_LIBRARY = 0;
    private static int STATE_PHOTO = 1;
    private static int STATE_VIDEO = 2;
    /**
     * Path segments appended after the station part of the storage key in sendFile, and compared
     * with equals in uploadUserInfo and the select button to tell an image from a video.
     */
    private static String TYPE_IMAGE = "/images";
    private static String TYPE_VIDEO = "/videos";
    /**
     * Library filters for fillMediaData: PHOTOS selects images only, VIDEOS selects videos only,
     * and IMAGES, the default, selects both images and videos.
     */
    private static int CONTENT_TYPE_PHOTOS = 0;
    private static int CONTENT_TYPE_VIDEOS = 1;
    private static int CONTENT_TYPE_IMAGES = 2;
    /**
     * Limit in milliseconds, used both to stop a running recording in recordingTimeUpdateRunable
     * and to refuse longer library videos in the select button.
     */
    public static final int DEFAULT_MAX_RECORD_DURATION = 30000;
    /**
     * Length of the generated upload file name
     */
    final int FILENAME_SIZE = 15;
    /**
     * Timer which updating progress of video
     */
    private Timer progressTimer;
    /**
     * TextView with video timer
     **/
    private TextView timerView;
    /**
     * View which blink on screen
     **/
    private View blinkView;
    /**
     * Scroll layout with send form
     **/
    private NonFocusingScrollView sendScrollLayout;
    /**
     * Layout with send form
     **/
    private RelativeLayout sendLayout;
    /**
     * Preview image of media file in "send state"
     **/
    private ImageView sendPreview;
    /**
     * EditText boxes in "send state"
     **/
    private EditText nameEt, lnameEt, emailEt, phoneEt;
    /**
     * Button "Send" in "send state"
     **/
    private ImageView sendButton;
    /**
     * Current state of the screen
     **/
    private int mediaState = STATE_PHOTO;
    /**
     * Button which switch screen to library mode
     **/
    private ImageView libraryButton;
    /**
     * Button which switch screen to photo mode
     **/
    private ImageView photoButton;
    /**
     * Button which switch screen to video mode
     **/
    private ImageView videoButton;
    /**
     * Close button
     **/
    private ImageView closeView;
    /**
     * Back from library button
     **/
    private ImageButton mediaLibraryClose;
    private RelativeLayout mediaLibraryLayout;
    /**
     * Media layout with image
     **/
    private ImageView mediaImageView;
    /**
     * Plays a library video picked through changeVideoView; every mode change and the send form
     * stop its playback and hide it.
     */
    private VideoView videoView;
    /**
     * State buttons
     **/
    private RelativeLayout buttonsLayout;
    /**
     * Button which take photo or record video depending on current state
     **/
    private ImageView takePhotoView;
    /**
     * Button which turn on or turn off flash depending on current flash state
     **/
    private ImageView flashView;
    /**
     * Button which switch cameras depending on current camera state
     **/
    private ImageView facingView;
    /**
     * Media Header includes back button, state buttons and close
     **/
    private RelativeLayout mediaHeaderLayout;
    /**
     * An title label of activity when open the media library
     **/
    private TextView contentTypeTitleText;
    /**
     * An layout with title label of activity and down arrow when open the media library
     **/
    private RelativeLayout contentTypeTitleLayout;
    /**
     * Back button which closes the send form
     **/
    private ImageView backView;
    /**
     * Confirms the library item held in fileUri and opens the send form; its listener is set in
     * initializeUi.
     */
    private TextView selectView;
    /**
     * Opened by openCamera for the current facing and set to null by stopCamera; most camera
     * methods use it without a null check, so they need openCamera to have succeeded first.
     */
    private Camera camera;
    /**
     * Preview size read when the camera opens; prepareVideoRecorder uses it as the recorded video
     * size.
     */
    private Camera.Size cameraSize;
    private SurfaceView surfaceView;
    /**
     * Holder of surfaceView; holderCallback starts the preview on it, and the facing switch
     * reattaches it to the newly opened camera.
     */
    private SurfaceHolder holder;
    /**
     * Non-null only between prepareVideoRecorder and releaseMediaRecorder, while the camera is
     * unlocked for it.
     */
    private MediaRecorder mediaRecorder;
    private GridLayoutManager gridLayoutManager;
    /**
     * Adapter for media recycler view
     **/
    private MediaLibraryAdapter adapter;
    /**
     * Uris loaded from media store
     **/
    private ArrayList<MediaModel> uris;
    /**
     * Information about user
     **/
    private UserInfo userInfo;
    /**
     * Cursor on media store
     **/
    private Cursor mediaUris;
    /**
     * Flag which show when getting uris is in progress
     **/
    private boolean isGetingUri;
    /**
     * Url for upload Image
     **/
    private String imageUploadUrl;
    /**
     * Url for upload Video
     **/
    private String videoUploadUrl;
    /**
     * Station id
     **/
    private String stationId;
    /**
     * Uri of the current media file
     **/
    public Uri fileUri;
    /**
     * Flag showing current video state
     **/
    private boolean isVideoRecording = false;
    /**
     * Flag showing that video is ready to record
     **/
    private boolean isVideoPrepared = false;
    /**
     * Flag showing that "send form" displaying
     **/
    private boolean isSendDisplaying = false;
    /**
     * Content type for display in library. All photos, All videos or All images
     **/
    private int contentTypeToShow = CONTENT_TYPE_IMAGES;
    /**
     * Type of current media file. Image or video
     **/
    private String mediaType = TYPE_IMAGE;
    /**
     * Max duration of video recorder
     **/
    private int maxRecordingDuration = DEFAULT_MAX_RECORD_DURATION;
    /**
     * Degrees of current camera orientation
     **/
    private int orientationDegrees = 0;
    /**
     * Flag showing that the first library image has been set as main image
     **/
    private boolean libraryImageSeted = false;
    /**
     * Time when recording video has started
     **/
    private long startRecordingTime;
    /**
     * Set just after mediaRecorder.start and cleared at the top of stopRecord; the timer tick
     * checks it so a run over the limit stops the recording once. isVideoRecording, by contrast,
     * is cleared by releaseMediaRecorder and gates the buttons.
     */
    private boolean isRecording = false;
    /**
     * Whether a flash mode other than off was last applied; the flash button turns flash off when
     * this is true.
     */
    private boolean isFlash = false;
    /**
     * Camera to face information:
     * 0 - back camera
     * 1 - front camera
     **/
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Both set by checkFlashSupporting: flash counts as supported when the camera lists on or
     * auto, and auto mode is used when on is not listed.
     */
    private boolean isFlashSupported = false;
    private boolean isFlashAutoMode = false;
    /**
     * View which represent upload progress
     **/
    private View indicatorImageView;
    /**
     * Layout for upload progress view
     **/
    private RelativeLayout indicatorImageLayout;
    /**
     * Dialog which show error message for user
     **/
    AlertDialog errorDialog;
    /**
     * Injected by Guice; uploadUserInfo sends the form through mirabexHttpUtils, and sendFile
     * reads the station group id from config.
     */
    @Inject
    protected MirabexHttpUtils mirabexHttpUtils;
    @Inject
    private ParserFactory parserFactory;
    @Inject
    private Config config;
    private RecyclerView recyclerView;

    /*listener*/
    /**
     * Take photo button listener
     **/
    private View.OnClickListener takePhotoListener = new View.OnClickListener() {
        // Shutter action for the current mode, also called by onPause to end a recording. The
        // synchronized block locks this listener object, not the activity that the setStateTo
        // methods lock. In photo mode the listener is removed until the picture is saved, so
        // repeated taps cannot start a second capture; in video mode a tap stops a running
        // recording or starts a new one.
        @Override
        public void onClick(View v) {
            synchronized (this) {
                if (mediaState == STATE_PHOTO) {
                    takePhotoView.setOnClickListener(null);
                    blinkScreen(new Runnable() {
                        @Override
                        public void run() {
                            // Capture starts only after the blink overlay has finished its
                            // animation; only the JPEG callback is given, so data holds the
                            // encoded JPEG bytes.
                            camera.takePicture(null, null, new Camera.PictureCallback() {
                                @Override
                                public void onPictureTaken(byte[] data, Camera camera) {
                                    ContentResolver contentResolver = MediaActivity.this.getApplicationContext().getContentResolver();
                                    ContentValues values = new ContentValues();
                                    // A new media store row with a random display name is created
                                    // first; its Uri becomes fileUri, and mediaType is set so
                                    // sending uses the image URL and image path.
                                    values.put(MediaStore.Images.Media.DISPLAY_NAME, UUID.randomUUID().toString());
                                    Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    // From Android 10 the row goes to the primary external volume
                                    // with an explicit JPEG type.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                                        values.put(MediaStore.Video.Media.MIME_TYPE, "image/jpeg");
                                    }
                                    fileUri = contentResolver.insert(collection, values);
                                    mediaType = TYPE_IMAGE;
                                    // Write errors are only logged, and the flow still continues
                                    // to the preview and send form.
                                    try {
                                        ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(fileUri, "w", null);
                                        FileOutputStream fos = new FileOutputStream(descriptor.getFileDescriptor());
                                        fos.write(data);
                                        fos.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Glide.with(sendPreview).load(fileUri).centerCrop().into(sendPreview);
                                    // The listener is restored here, inside the picture callback,
                                    // which ends the guard set when the tap began.
                                    takePhotoView.setOnClickListener(takePhotoListener);
                                    setStateToSend();
                                    // The overlay runs a 150 ms animation and is hidden when it
                                    // ends, leaving the send form in view.
                                    Animation animation = AnimationUtils.loadAnimation(MediaActivity.this, R.anim.fade_in);
                                    animation.setDuration(150);
                                    animation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            blinkView.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    blinkView.startAnimation(animation);
                                    blinkView.setAlpha(0F);
                                }
                            });
                        }
                    });
                } else if (mediaState == STATE_VIDEO) {
                    // A stop that fails leaves the screen in video mode without a send form, since
                    // stopRecord has already deleted the empty media entry.
                    if (isVideoRecording) {
                        LogFactory.get().i("MediaActivity", "stoping video");
                        takePhotoView.setImageDrawable(getResources().getDrawable(R.drawable.camera_shutter_button));
                        if (stopRecord()) {
                            Glide.with(sendPreview).load(fileUri).centerCrop().into(sendPreview);
                            setStateToSend();
                        }
                    } else {
                        // The shutter keeps its pressed image for the whole recording and gets the
                        // normal one back on stop.
                        LogFactory.get().i("MediaActivity", "playing video");
                        takePhotoView.setImageDrawable(getResources().getDrawable(R.drawable.camera_shutter_button_clicked));
                        startRecord();
                    }
                }
            }
        }

    };

    private Runnable recordingTimeUpdateRunable = new Runnable() {
        @Override
        public void run() {
            // Milliseconds since startProgressTimerForRecording stamped startRecordingTime. For
            // example, a tick at 31200 ms passes the 30000 limit, stops a running recording and
            // shows 00:30, because current is clamped to the limit.
            int current = (int) (Calendar.getInstance().getTimeInMillis() - startRecordingTime);
            if (current > maxRecordingDuration) {
                // isRecording is false after the first stop, so ticks already queued on the UI
                // thread only refresh the label.
                if (isRecording) {
                    LogFactory.get().i("MediaActivity", "stoping video");
                    takePhotoView.setImageDrawable(getResources().getDrawable(R.drawable.camera_shutter_button));
                    if (stopRecord()) {
                        Glide.with(sendPreview).load(fileUri).centerCrop().into(sendPreview);
                        setStateToSend();
                    }
                }
                current = maxRecordingDuration;
            }
            updateTimeLabels(current, maxRecordingDuration);
        }
    };

    private SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The preview is stopped before the orientation and display are reset, then restarted
            // on the resized surface.
            camera.stopPreview();
            try {
                setCameraDisplayOrientation(facing);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on each edit of any of the four form fields and swaps the send button image
            // between its enabled and disabled looks.
            if (isSendButtonEnabled()) {
                sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button));
            } else {
                sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button_disabled));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /*event handlers*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the upload URLs and station id from the intent and restores saved user details so
        // the send form can be prefilled; when none are stored an empty UserInfo is used.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        overridePendingTransition(R.anim.slide_in, R.anim.empty_anim);

        imageUploadUrl = getIntent().getStringExtra(IMAGE_UPLOAD_URL);
        videoUploadUrl = getIntent().getStringExtra(VIDEO_UPLOAD_URL);
        stationId = getIntent().getStringExtra(STATION_ID);
        userInfo = (UserInfo) storageDAO.restoreData(UserInfo.class);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        initializeUi();
        // Sign-in to Amplify Auth only logs its outcome; nothing waits for it before an upload
        // starts.
        Amplify.Auth.signIn(
                "androidApplication",
                "YOUR_AMPLIFY_PASSWORD",
                result -> LogFactory.get().i("Amplify", "signIn complete"),
                error -> LogFactory.get().i("Amplify", "signIn failed: " + error)
        );
    }

    @Override
    protected void onResume() {
        // The camera is opened before setPreviewSize and checkFlashSupporting, both of which read
        // its parameters; the flash button is hidden when flash is unsupported.
        super.onResume();
        LogFactory.get().i("MediaActivity", "testLog onResume() start");
        openCamera();
        LogFactory.get().i("MediaActivity", "testLog onResume() camera opened");
        setPreviewSize();
        LogFactory.get().i("MediaActivity", "testLog onResume() previewSize seted, end");
        checkFlashSupporting();
        if (!isFlashSupported) {
            flashView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording is finished first, as if the user stopped it, since the recorder needs the
        // camera.
        if (isVideoRecording) {
            takePhotoListener.onClick(takePhotoView);
        }
        stopCamera();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen the same way as the close button, with the slide-out transition.
        exit();
    }

    @Override
    protected void onSave() {

    }

    @Override
    protected void onRestore() {

    }

    @Override
    protected void onLoad() {

    }

    /**
     * Initialize all UI
     */
    void initializeUi() {
        // Looks up every view of the layout, then wires the listeners. The media grid shows three
        // columns, and the adapter shares the uris list, which fillMediaData clears and
        // getNextUris fills in place.
        surfaceView = (SurfaceView) findViewById(R.id.media_surface_view);
        videoView = (VideoView) findViewById(R.id.media_video_view);
        libraryButton = (ImageView) findViewById(R.id.media_library_button);
        photoButton = (ImageView) findViewById(R.id.media_photo_button);
        videoButton = (ImageView) findViewById(R.id.media_video_button);
        closeView = (ImageView) findViewById(R.id.media_header_close_button);
        mediaLibraryLayout = (RelativeLayout) findViewById(R.id.media_library_layout);
        mediaImageView = (ImageView) findViewById(R.id.media_image_view);
        buttonsLayout = (RelativeLayout) findViewById(R.id.media_state_buttons_layout);
        takePhotoView = (ImageView) findViewById(R.id.media_take_photo_view);
        flashView = (ImageView) findViewById(R.id.media_flash_view);
        facingView = (ImageView) findViewById(R.id.media_facing_view);
        mediaHeaderLayout = (RelativeLayout) findViewById(R.id.media_header_layout);
        sendScrollLayout = (NonFocusingScrollView) findViewById(R.id.media_send_scroll_layout);
        sendLayout = (RelativeLayout) findViewById(R.id.media_send_layout);
        sendPreview = (ImageView) findViewById(R.id.media_send_preview_image);
        nameEt = (EditText) findViewById(R.id.media_name_et);
        lnameEt = (EditText) findViewById(R.id.media_lname_et);
        emailEt = (EditText) findViewById(R.id.media_email_et);
        phoneEt = (EditText) findViewById(R.id.media_phone_et);
        sendButton = (ImageView) findViewById(R.id.media_send_button);
        timerView = (TextView) findViewById(R.id.media_record_timer_view);
        blinkView = findViewById(R.id.media_black_overlay);
        contentTypeTitleLayout = (RelativeLayout) findViewById(R.id.media_library_title_view);
        contentTypeTitleText = (TextView) findViewById(R.id.media_library_content_type_group);
        backView = (ImageView) findViewById(R.id.media_header_back_button);
        selectView = (TextView) findViewById(R.id.media_select_button);
        mediaLibraryClose = (ImageButton) findViewById(R.id.media_library_close);
        // holderCallback drives the preview from surface creation and resizing.
        holder = surfaceView.getHolder();
        holder.addCallback(holderCallback);

        recyclerView = (RecyclerView) findViewById(R.id.media_recycler_view);
        gridLayoutManager = new GridLayoutManager(this, 3);
        uris = new ArrayList<>();
        indicatorImageLayout = (RelativeLayout) findViewById(R.id.indicator_image_layout);
        indicatorImageView = findViewById(R.id.indicator_image_view);

        adapter = new MediaLibraryAdapter(uris, this);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        /*listeners*/
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogFactory.get().i("MediaActivity", "in select fileUri = " + fileUri);
                // For a video, the duration in milliseconds is read from the item's metadata
                // before the limit check below; images skip the check.
                if (mediaType.equals(TYPE_VIDEO)) {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(MediaActivity.this, fileUri);
                    long durationLong = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Library videos longer than the recording limit (30 s) are refused.
                    if (durationLong > DEFAULT_MAX_RECORD_DURATION) {
                        showAlertDialog(getString(R.string.media_longvideo_error_title), getString(R.string.media_longvideo_error_message));
                        return;
                    }
                }
                // The preview shows the picked item and the form opens with the saved user
                // details.
                Glide.with(sendPreview).load(fileUri).centerCrop().into(sendPreview);
                setStateToSend();

            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSendState();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        mediaLibraryClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the library returns to photo mode, which also hides the library layout.
                setStateToPhoto();
            }
        });
        flashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flash toggles between off and one lit mode. A lit flash or the front camera
                // turns it off; otherwise auto is used when the camera lacks the on mode, else on.
                // setFlashMode drops the request outside photo mode or when flash is unsupported.
                if (isFlash || facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    if (isFlashAutoMode) {
                        setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    } else {
                        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                }
            }
        });
        facingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching cameras is refused during a recording. In video mode any prepared
                // recorder is released first, so the camera is locked again before it is closed.
                if (!isVideoRecording) {
                    if (mediaState == STATE_VIDEO) {
                        releaseMediaRecorder();
                    }
                    if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        facing = Camera.CameraInfo.CAMERA_FACING_BACK;
                    } else {
                        // Flash is turned off on the outgoing camera before the front one opens,
                        // which leaves isFlash false for the front camera.
                        facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    // The old camera is released and the other opened, then the preview is
                    // reattached and rotated for the new camera; openCamera also refreshes
                    // cameraSize and the focus mode.
                    stopCamera();
                    openCamera();
                    try {
                        camera.setPreviewDisplay(holder);
                        setCameraDisplayOrientation(facing);
                        camera.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        takePhotoView.setOnClickListener(takePhotoListener);
        takePhotoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only in photo mode the shutter shows a pressed image while touched and the
                // normal one on release; returning false lets the click listener still run.
                if (mediaState == STATE_PHOTO) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        takePhotoView.setImageDrawable(getResources().getDrawable(R.drawable.camera_shutter_button));
                    } else {
                        takePhotoView.setImageDrawable(getResources().getDrawable(R.drawable.camera_shutter_button_clicked));
                    }
                }
                return false;
            }

        });
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to library or photo is ignored while a recording runs or when that
                // mode is already selected.
                if (mediaState != STATE_LIBRARY && !isVideoRecording) {
                    setStateToLibrary();
                }
            }
        });
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaState != STATE_PHOTO && !isVideoRecording) {
                    setStateToPhoto();
                }
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the already selected video mode is ignored here.
                if (mediaState != STATE_VIDEO) {
                    setStateToVideo();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only for a valid form: the trimmed fields are copied into userInfo and saved
                // through storageDAO, so the next send form opens prefilled, and the file is sent
                // when an item is chosen.
                if (isSendButtonEnabled()) {
                    hideKeyboard(MediaActivity.this);
                    userInfo.setFirstName(nameEt.getText().toString().trim());
                    userInfo.setLastName(lnameEt.getText().toString().trim());
                    userInfo.setEmail(emailEt.getText().toString().trim());
                    userInfo.setTelephone(phoneEt.getText().toString().trim());
                    userInfo.setLoadComplete(true);
                    storageDAO.backupData(UserInfo.class, userInfo);
                    if (fileUri != null) {
                        sendFile();
                    }
                }
            }
        });
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isSendButtonEnabled()) {
                    // The minimum height is pinned to the current height before the image is
                    // swapped, so a pressed image cannot make the button shorter.
                    sendButton.setMinimumHeight(sendButton.getHeight());
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button));
                    } else {
                        sendButton.setImageDrawable(getResources().getDrawable(R.drawable.tk8_record_send_button_click));
                    }
                }
                return false;
            }
        });
        contentTypeTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three filter options are shown or hidden together, using the photos option's
                // visibility as the current state.
                if (findViewById(R.id.media_library_allphotos).getVisibility() == View.GONE) {
                    findViewById(R.id.media_library_allphotos).setVisibility(View.VISIBLE);
                    findViewById(R.id.media_library_allvideos).setVisibility(View.VISIBLE);
                    findViewById(R.id.media_library_allimages).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.media_library_allphotos).setVisibility(View.GONE);
                    findViewById(R.id.media_library_allvideos).setVisibility(View.GONE);
                    findViewById(R.id.media_library_allimages).setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.media_library_allphotos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter option sets the title, hides the options and reloads the grid from a
                // new query with its content type.
                contentTypeTitleText.setText("All photos");
                findViewById(R.id.media_library_allphotos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allvideos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allimages).setVisibility(View.GONE);
                contentTypeToShow = CONTENT_TYPE_PHOTOS;
                fillMediaData();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.media_library_allvideos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentTypeTitleText.setText("All videos");
                findViewById(R.id.media_library_allphotos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allvideos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allimages).setVisibility(View.GONE);
                contentTypeToShow = CONTENT_TYPE_VIDEOS;
                fillMediaData();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.media_library_allimages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentTypeTitleText.setText("All images");
                findViewById(R.id.media_library_allphotos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allvideos).setVisibility(View.GONE);
                findViewById(R.id.media_library_allimages).setVisibility(View.GONE);
                contentTypeToShow = CONTENT_TYPE_IMAGES;
                fillMediaData();
                adapter.notifyDataSetChanged();
            }
        });
        // When the phone field gains focus, the scroll view lets its children take focus and
        // scrolls to the bottom of the form.
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    sendScrollLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    sendScrollLayout.fullScroll(View.FOCUS_DOWN);
                }
            }
        });
        // All four fields share textWatcher, so any edit rechecks the whole form.
        nameEt.addTextChangedListener(textWatcher);
        lnameEt.addTextChangedListener(textWatcher);
        emailEt.addTextChangedListener(textWatcher);
        phoneEt.addTextChangedListener(textWatcher);
    }

    void sendFile() {
        // The session fetch only logs the sign-in state and does not gate the upload.
        Amplify.Auth.fetchAuthSession(
                result -> Log.i("AmplifyQuickstart", "isSignedIn: " + result.isSignedIn()),
                error -> Log.e("AmplifyQuickstart", error.toString())
        );
        // Resolves the media store Uri to a file path; with no path nothing is sent and no overlay
        // appears.
        String name = getRealPathFromURI(fileUri);

        if (name != null) {
            final File file = new File(name);
            // Read permission is granted where possible; the upload goes ahead only if the file
            // can be read, otherwise the error overlay is shown.
            if (!file.setReadable(true)) {
                file.setReadOnly();
            }
            Log.i("MyAmplifyApp", "file can read? " + file.canRead());
            String stgrpid = config.getProperty("stationGroupId");
            // The key is built as stgrp-group/st-station, the type segment, then the generated
            // name with the path's extension. For group 7, station 42 and a video whose path ends
            // in .mp4, it is stgrp-7/st-42/videos/ followed by the generated name and .mp4.
            final String mediaPath = "stgrp-" + stgrpid + "/st-" + stationId + mediaType + "/";
            int startIndex = name.lastIndexOf(".");
            name = makeFileName() + name.substring(startIndex);
            name = mediaPath + name;
            if (file.canRead()) {
                // The progress indicator stays up until successFileSend or failFileSend hides it;
                // on upload success the full key is passed to uploadUserInfo.
                showIndicator(indicatorImageView);
                indicatorImageLayout.setVisibility(View.VISIBLE);
                final String finalName = name;
                Amplify.Storage.uploadFile(name,
                        file,
                        result -> uploadUserInfo(finalName),
                        error -> failFileSend(error)
                );
            } else {
                failFileSend(null);
            }
        }
    }

    private String makeFileName() {
        // Builds a name of at most 15 hex characters: the Unix time in seconds in hex, then the
        // phone's digits read as one number in hex, trimmed from the left to fit. With an 8-digit
        // timestamp such as 65000000 and phone 4294967295 (hex ffffffff), 7 characters remain,
        // giving 65000000fffffff.
        String timeStamp = Long.toHexString(System.currentTimeMillis() / 1000);
        // Everything but digits is stripped from the phone before parsing.
        String phone = Long.toHexString(Long.parseLong(userInfo.getTelephone().replaceAll("[^0123456789]", "")));
        StringBuilder builder = new StringBuilder();
        builder.append(timeStamp);
        int maxPhoneLength = FILENAME_SIZE - builder.length();
        if (phone.length() > maxPhoneLength) {
            phone = phone.substring(phone.length() - maxPhoneLength);
        }
        builder.append(phone);
        return builder.toString();
    }

    private void uploadUserInfo(String fileName) {
        String uploadUrl;
        // Reports the upload to the server: the URL is chosen by mediaType, and the request
        // carries the full storage key and the saved user details.
        if (mediaType.equals(TYPE_IMAGE)) {
            uploadUrl = imageUploadUrl;
        } else {
            uploadUrl = videoUploadUrl;
        }
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("filename", fileName));
        params.add(new Pair<String, String>("fname", userInfo.getFirstName()));
        params.add(new Pair<String, String>("lname", userInfo.getLastName()));
        params.add(new Pair<String, String>("email", userInfo.getEmail()));
        params.add(new Pair<String, String>("phone", userInfo.getTelephone()));

        // Runs with the server reply as its parameter. A reply with result_code 1 counts as
        // success; any other code, or a reply that is not a JSON object holding that integer,
        // shows the error overlay. Both outcomes are posted to the UI thread.
        final RunnableWithParams<String> onSuccess = new RunnableWithParams<String>() {
            @Override
            public void run() {
                LogFactory.get().i(MediaActivity.class, "onSuccess upload UserInfo result : " + getParam());
                try {
                    JSONObject result = new JSONObject(getParam());
                    final int resultCode = result.getInt("result_code");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resultCode == 1) {
                                successFileSend();
                            } else {
                                failFileSend(null);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failFileSend(null);
                        }
                    });
                }
            }
        };

        LogFactory.get().i(MediaActivity.class, "upload UserInfo to " + uploadUrl);
        final String uploadUrlFinal = uploadUrl;
        // The request is started on a new thread; its failure callback also posts the error
        // overlay to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mirabexHttpUtils.uploadStringOverGet(uploadUrlFinal, params, onSuccess, new Runnable() {
                    @Override
                    public void run() {
                        LogFactory.get().i(MediaActivity.class, "onFailure upload UserInfo");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                failFileSend(null);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private boolean saveStringToFile(String str, File file) {
        // Replaces the file with the string's bytes in the platform default charset, returning
        // false and logging on an IOException.
        boolean res = true;
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fOut = new FileOutputStream(file);
            fOut.write(str.getBytes());
            fOut.close();
        } catch (IOException e) {
            res = false;
            LogFactory.get().e(FileUploader.class, "fail to save user data to : " + file.getAbsolutePath(), e);
        }

        return res;
    }

    void successFileSend() {
        // Hides the indicator and the form, then shows the success overlay; its OK button fades
        // the overlay out and then runs closeSendState to restore the current mode's controls.
        hideIndicator(indicatorImageView);
        indicatorImageLayout.setVisibility(View.GONE);
        sendLayout.setVisibility(View.GONE);
        sendScrollLayout.setVisibility(View.GONE);
        showPermission(R.drawable.media_success_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePermission(new Runnable() {
                    @Override
                    public void run() {
                        closeSendState();
                    }
                });
            }
        }, null);
    }

    void failFileSend(StorageException storageExcetion) {
        // Receives the storage error when the upload itself failed, or null for an unreadable file
        // or a server failure. The indicator is hidden and the error overlay shown; OK fades it
        // out and closes the send form.
        if (storageExcetion != null) {
            LogFactory.get().i("Amplify", "storageExcetion: " + storageExcetion);
        }
        hideIndicator(indicatorImageView);
        indicatorImageLayout.setVisibility(View.GONE);
        showPermission(R.drawable.media_error_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePermission(new Runnable() {
                    @Override
                    public void run() {
                        closeSendState();
                    }
                });
            }
        }, null);
    }

    /**
     * Change flash mode of camera
     *
     * @param flashMode flash mode of camera
     */
    void setFlashMode(String flashMode) {
        // Acts only in photo mode with flash supported; otherwise the request is dropped. isFlash
        // and the icon follow the mode, off versus anything else, and the preview is restarted
        // after the parameters are applied.
        if (mediaState == STATE_PHOTO && isFlashSupported) {
            Parameters params = camera.getParameters();
            if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                isFlash = false;
                flashView.setImageDrawable(getResources().getDrawable(R.drawable.camera_flash_off));
            } else {
                isFlash = true;
                flashView.setImageDrawable(getResources().getDrawable(R.drawable.camera_flash_on));
            }
            params.setFlashMode(flashMode);
            camera.setParameters(params);
            camera.startPreview();
        }
    }

    void checkFlashSupporting() {
        // Scans the supported flash modes: a camera listing off and auto gives supported with auto
        // mode, one listing on gives supported with on mode, and a null or empty list gives
        // unsupported.
        boolean isAuto = false;
        boolean isOn = false;
        Parameters params = camera.getParameters();
        List<String> supModes = params.getSupportedFlashModes();
        if (supModes != null && supModes.size() > 0) {
            for (String mode : supModes) {
                LogFactory.get().i("MediaActivity", "SupportedFlashMod = " + mode);
                if (mode.equals(Parameters.FLASH_MODE_AUTO)) {
                    isAuto = true;
                } else if (mode.equals(Parameters.FLASH_MODE_ON)) {
                    isOn = true;
                }
            }
        }
        isFlashSupported = isOn || isAuto;
        isFlashAutoMode = !isOn;
        camera.setParameters(params);
    }

    void openCamera() {
        try {
            // Opens the camera using the facing value as its id and picks continuous picture or
            // video focus by mode; library mode sets no focus mode. An exception is only logged;
            // cameraSize is kept for the recorder.
            camera = Camera.open(facing);
            if (mediaState == STATE_PHOTO) {
                setCameraAutoFocus(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (mediaState == STATE_VIDEO) {
                setCameraAutoFocus(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            cameraSize = camera.getParameters().getPreviewSize();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void stopCamera() {
        // With no camera open this only keeps the field null.
        if (camera != null) {
            camera.release();
        }
        camera = null;
    }

    void setCameraAutoFocus(String focusMode) {
        // A focus mode is applied only when the camera lists it as supported.
        if (camera != null && camera.getParameters().getSupportedFocusModes().contains(focusMode)) {
            Parameters params = camera.getParameters();
            params.setFocusMode(focusMode);
            camera.setParameters(params);
        }
    }

    /**
     * Rotate camera preview to correct position
     *
     * @param cameraId camera to face
     */
    void setCameraDisplayOrientation(int cameraId) {
        // Reads the mounting angle and facing of the camera with this id.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // Back or front, the picture and video are saved at the camera's mounting angle, folded into
        // 0..359; only a front camera's preview is mirrored, and turned the other way below. The
        // same value drives the JPEG rotation and the recorder's orientation hint.
        orientationDegrees = info.orientation % 360;
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("orientation", "portrait");
        parameters.setRotation(orientationDegrees);
        camera.setParameters(parameters);
        // The preview display is turned by the same degrees as the saved picture, or for a mirrored
        // front camera the other way (a mount of 270 gives 90), so what the user sees matches what
        // is stored.
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - orientationDegrees) % 360 : orientationDegrees);
    }

    /**
     * Change Surface size depending on the ratio of camera resolution
     */
    void setPreviewSize() {
        // Sizes the surface so the preview keeps its aspect ratio and fills the screen,
        // overflowing on one side. The preview size is swapped for a portrait screen, the display
        // rectangle is fitted into it, and the inverse maps the preview back to screen scale. For
        // a 1080x1920 screen and a 640x480 preview, the swapped 480x640 fits at scale 1/3, so the
        // inverse gives a 1440x1920 surface.
        Display display = getWindowManager().getDefaultDisplay();
        boolean widthIsMax = display.getWidth() > display.getHeight();
        Size size = camera.getParameters().getPreviewSize();
        RectF rectDisplay = new RectF();
        RectF rectPreview = new RectF();
        rectDisplay.set(0, 0, display.getWidth(), display.getHeight());
        if (widthIsMax) {
            rectPreview.set(0, 0, size.width, size.height);
        } else {
            rectPreview.set(0, 0, size.height, size.width);
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(rectDisplay, rectPreview, Matrix.ScaleToFit.START);
        matrix.invert(matrix);
        matrix.mapRect(rectPreview);
        surfaceView.getLayoutParams().height = (int) (rectPreview.bottom);
        surfaceView.getLayoutParams().width = (int) (rectPreview.right);
    }

    public void startRecord() {

        // Any playing audio is paused, or stopped when it is neither an episode nor radio, before
        // the recorder is prepared.
        if (audioServiceController.isPlaying()) {
            if (audioServiceController.isEpisode()) {
                audioServiceController.pauseEpisode();
            } else if (audioServiceController.isRadio()) {
                audioServiceController.pauseRadio();
            } else {
                audioServiceController.stopAnyAudio();
            }
        }
        // Recording starts only when prepareVideoRecorder succeeds; otherwise nothing changes on
        // screen.
        if (prepareVideoRecorder()) {
            // isVideoRecording is set before start so the buttons treat the screen as recording;
            // the timer then ticks every 100 ms from this moment.
            isVideoRecording = true;
            mediaRecorder.start();
            isRecording = true;
            startProgressTimerForRecording();
        }
    }

    /**
     * False when the recorder could not stop cleanly, so there is no clip to send.
     */
    public boolean stopRecord() {
        boolean stopped = true;
        isRecording = false;
        if (mediaRecorder != null) {
            try {
                cancelProgressTimer();
                timerView.setText("00:00");
                // MediaRecorder.stop throws RuntimeException when no valid data was recorded, for
                // example after a very short tap. That case is caught below: the recorder is
                // released all the same and its empty entry removed.
                mediaRecorder.stop();
                releaseMediaRecorder();
            } catch (RuntimeException stopException) {
                stopException.printStackTrace();
                releaseMediaRecorder();
                getContentResolver().delete(fileUri, null, null);
                stopped = false;
            }
        }
        // When the audio controller reports a paused state, playback is resumed by type as below;
        // this check does not depend on whether startRecord did the pausing.
        if (audioServiceController.isPaused()) {
            if (audioServiceController.isEpisode()) {
                audioServiceController.playEpisode(false);
            } else if (audioServiceController.isRadio()) {
                audioServiceController.pauseRadio();
            } else {
                audioServiceController.playRadio();
            }
        }
        return stopped;
    }

    private boolean prepareVideoRecorder() {

        // The camera must be unlocked before the recorder can use it; releaseMediaRecorder locks
        // it again. The setter order follows MediaRecorder's rules: sources, then output format,
        // then encoders and their settings.
        camera.unlock();

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // H.264 at 1.5 Mbit/s and 30 frames per second, at the preview size read when the camera
        // opened.
        mediaRecorder.setVideoEncodingBitRate(1500000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(cameraSize.width, cameraSize.height);
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        // The output is a new media store row with a random name; fileUri and mediaType point at
        // it before recording begins, so a failed stop can delete it.
        values.put(MediaStore.Video.Media.DISPLAY_NAME, UUID.randomUUID().toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        }

        fileUri = contentResolver.insert(collection, values);
        mediaType = TYPE_VIDEO;
        ParcelFileDescriptor descriptor;
        try {
            descriptor = contentResolver.openFileDescriptor(fileUri, "w", null);

        } catch (Exception e) {
            e.printStackTrace();
            // Without an output file the recorder is released and the camera relocked.
            releaseMediaRecorder();
            return false;
        }
        mediaRecorder.setOutputFile(descriptor.getFileDescriptor());
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        // The hint uses the mounting angle from setCameraDisplayOrientation, so players rotate the
        // clip the same way as saved photos.
        mediaRecorder.setOrientationHint(orientationDegrees);

        try {
            mediaRecorder.prepare();
            isVideoPrepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        } finally {
            // The prepared recorder holds its own copy of the file descriptor.
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void releaseMediaRecorder() {
        // Both flags are cleared even with no recorder; the camera is relocked only when a
        // recorder existed, since only prepareVideoRecorder unlocks it.
        isVideoRecording = false;
        isVideoPrepared = false;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    //media library internal logic
    public boolean nextUrisExist() {
        // Steps the cursor one row back and reports whether that row exists. getNextUris stops on
        // the last row it added, so calling this first moves the next page onto a new row.
        return mediaUris.moveToPrevious();
    }

    /**
     * Function which get uris from cursor
     */
    public void getNextUris() {
        Runnable queryRun = new Runnable() {
            @Override
            public void run() {
                // Posted through the base class handler. Skips when no query has run yet or a page
                // is already loading.
                if (mediaUris == null || isGetingUri) {
                    return;
                }
                isGetingUri = true;
                // Reads up to 30 rows walking backward from the current position, so the highest
                // ids come first. For 75 rows starting on the last, the first page takes positions
                // 74 down to 45 and leaves the cursor on 45. Rows with a null id are skipped and
                // not counted; at position -1 the continue falls to the loop test, whose
                // moveToPrevious fails and ends the page.
                final int MAX_COUNT = 30;
                int uriCount = 0;
                int uriIdColumn = mediaUris.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                int mediaTypeColumn = mediaUris.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE);
                do {
                    if (mediaUris.getPosition() < 0) {
                        continue;
                    }
                    if (!mediaUris.isNull(uriIdColumn)) {
                        long id = mediaUris.getLong(uriIdColumn);
                        int type = mediaUris.getInt(mediaTypeColumn);
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Files.getContentUri("external"), id);
                        // The first image row met becomes the main preview, and only once per
                        // screen.
                        if (type == FileColumns.MEDIA_TYPE_IMAGE && !libraryImageSeted) {
                            changeMainImage(contentUri);
                            libraryImageSeted = true;
                        }
                        // Each row becomes a MediaModel with a files Uri built from its id,
                        // keeping its media type for the adapter.
                        uris.add(new MediaModel(contentUri, type));
                        uriCount++;
                    }
                } while (uriCount < MAX_COUNT && mediaUris.moveToPrevious());
                isGetingUri = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        };
        getHandlerWrapper().post(queryRun);
    }

    /**
     * Function which get Cursor from content resolver and create list of images
     */
    public void fillMediaData() {
        // Restarts the library from an empty list and a fresh query.
        uris.clear();
        final String[] imageColumns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE};
        String selection = null;
        // The selection filters on the media type column; the default case reads media_type=1 OR
        // media_type=3, the platform's image and video constants.
        if (contentTypeToShow == CONTENT_TYPE_PHOTOS) {
            selection = FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_IMAGE;
        } else if (contentTypeToShow == CONTENT_TYPE_VIDEOS) {
            selection = FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_VIDEO;
        } else {
            selection = FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_IMAGE + " OR " + FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_VIDEO;
        }
        // Rows are sorted by ascending id and the cursor starts on the last one, so paging
        // backward lists the highest ids first.
        final String orderBy = FileColumns._ID;

        Uri queryUri = MediaStore.Files.getContentUri("external");
        // The previous query's cursor is closed before it is replaced.
        if (mediaUris != null) {
            mediaUris.close();
        }
        mediaUris = getContentResolver().query(queryUri, imageColumns, selection, null, orderBy);
        mediaUris.moveToLast();
        // The first page loads later through the posted task; the callers' notifyDataSetChanged
        // meanwhile shows the cleared list.
        getNextUris();
    }

    /*common methods*/

    /**
     * Function which change media image view when user click on the preview image
     */
    public void changeMainImage(Uri fileUri) {
        // Makes the given image the chosen item for select: it becomes fileUri with the image
        // type, and the main view shows it instead of the video view. getNextUris also calls this
        // for the first image it meets.
        this.fileUri = fileUri;
        mediaType = TYPE_IMAGE;
        LogFactory.get().i("MediaActivity", "in changemain fileUri = " + this.fileUri);
        videoView.setVisibility(View.GONE);
        mediaImageView.setVisibility(View.VISIBLE);
        Glide.with(mediaImageView).load(fileUri).centerCrop().into(mediaImageView);
        adapter.notifyDataSetChanged();
    }

    public void changeVideoView(Uri fileUri) {
        // Makes the given video the chosen item and plays it in the video view; the select button
        // then checks its length against the limit.
        LogFactory.get().i("MediaActivity", "in changevideo fileUri = " + this.fileUri);
        this.fileUri = fileUri;
        mediaType = TYPE_VIDEO;
        videoView.setVisibility(View.VISIBLE);
        mediaImageView.setVisibility(View.GONE);
        videoView.setVideoURI(fileUri);
        videoView.start();
        adapter.notifyDataSetChanged();
    }

    void setStateToLibrary() {
        // Locks the activity, as the other mode switches do. Leaving video mode releases any
        // prepared recorder; the camera controls and header are hidden and the grid is reloaded
        // with the current filter.
        synchronized (this) {
            if (mediaState == STATE_VIDEO) {
                releaseMediaRecorder();
            }
            mediaState = STATE_LIBRARY;
            mediaLibraryLayout.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.GONE);
            libraryButton.setImageDrawable(getResources().getDrawable(R.drawable.media_library_button_selected));
            photoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_photo_button));
            videoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_video_button));
            takePhotoView.setVisibility(View.GONE);
            facingView.setVisibility(View.GONE);
            flashView.setVisibility(View.GONE);
            timerView.setVisibility(View.GONE);
            mediaHeaderLayout.setVisibility(View.GONE);
            fillMediaData();
            adapter.notifyDataSetChanged();
        }
    }

    void setStateToPhoto() {
        synchronized (this) {
            // Leaving video mode releases any recorder; playback is stopped, the camera controls
            // come back, the flash button only when supported, and picture focus is applied.
            if (mediaState == STATE_VIDEO) {
                releaseMediaRecorder();
            }
            mediaState = STATE_PHOTO;
            mediaLibraryLayout.setVisibility(View.GONE);
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            libraryButton.setImageDrawable(getResources().getDrawable(R.drawable.media_library_button));
            photoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_photo_button_selected));
            videoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_video_button));
            takePhotoView.setVisibility(View.VISIBLE);
            if (isFlashSupported) {
                flashView.setVisibility(View.VISIBLE);
            }
            facingView.setVisibility(View.VISIBLE);
            timerView.setVisibility(View.GONE);
            mediaHeaderLayout.setVisibility(View.VISIBLE);
            setCameraAutoFocus(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    void setStateToVideo() {
        synchronized (this) {
            // Flash is turned off before mediaState changes, since setFlashMode acts only in photo
            // mode. The recorder is not prepared here; startRecord does that for each clip.
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mediaState = STATE_VIDEO;
            mediaLibraryLayout.setVisibility(View.GONE);
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            libraryButton.setImageDrawable(getResources().getDrawable(R.drawable.media_library_button));
            photoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_photo_button));
            videoButton.setImageDrawable(getResources().getDrawable(R.drawable.media_video_button_selected));
            takePhotoView.setVisibility(View.VISIBLE);
            facingView.setVisibility(View.VISIBLE);
            if (isFlashSupported) {
                flashView.setVisibility(View.VISIBLE);
            }
            timerView.setVisibility(View.VISIBLE);
            mediaHeaderLayout.setVisibility(View.VISIBLE);
            setCameraAutoFocus(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }

    void setStateToSend() {
        // Opens the send form over the current mode, which stays in mediaState so closeSendState
        // can restore it. In video mode the recorder and the timer are stopped first.
        if (mediaState == STATE_VIDEO) {
            releaseMediaRecorder();
            cancelProgressTimer();
        }
        isSendDisplaying = true;
        sendLayout.setVisibility(View.VISIBLE);
        sendScrollLayout.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        mediaLibraryLayout.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.GONE);
        takePhotoView.setVisibility(View.GONE);
        facingView.setVisibility(View.GONE);
        flashView.setVisibility(View.GONE);
        timerView.setVisibility(View.GONE);
        mediaHeaderLayout.setVisibility(View.VISIBLE);
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        // Filling the fields from userInfo fires textWatcher, which sets the send button's look
        // for the prefilled values.
        if (userInfo != null) {
            nameEt.setText(userInfo.getFirstName());
            lnameEt.setText(userInfo.getLastName());
            emailEt.setText(userInfo.getEmail());
            phoneEt.setText(userInfo.getTelephone());
        } else {
            nameEt.setText("");
            lnameEt.setText("");
            emailEt.setText("");
            phoneEt.setText("");
        }

    }

    void closeSendState() {
        // Restores the controls of the mode kept in mediaState: the library grid without the
        // header, the video controls with the timer, or the photo controls, with the flash button
        // only when flash is supported.
        isSendDisplaying = false;
        backView.setVisibility(View.INVISIBLE);
        if (mediaState == STATE_LIBRARY) {
            mediaLibraryLayout.setVisibility(View.VISIBLE);
            mediaHeaderLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
            sendScrollLayout.setVisibility(View.GONE);
        } else if (mediaState == STATE_VIDEO) {
            timerView.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
            takePhotoView.setVisibility(View.VISIBLE);
            if (isFlashSupported) {
                flashView.setVisibility(View.VISIBLE);
            }
            facingView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
            sendLayout.setVisibility(View.GONE);
            sendScrollLayout.setVisibility(View.GONE);
        } else {
            takePhotoView.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
            if (isFlashSupported) {
                flashView.setVisibility(View.VISIBLE);
            }
            facingView.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
            sendLayout.setVisibility(View.GONE);
            sendScrollLayout.setVisibility(View.GONE);
        }
    }

    private void blinkScreen(final Runnable callback) {
        // Shows the full-screen overlay at full opacity with a 150 ms animation and runs callback
        // when it ends; takePhotoListener hides the overlay again after the picture is saved.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callback.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        blinkView.setVisibility(View.VISIBLE);
        blinkView.startAnimation(animation);
        blinkView.setAlpha(1.f);
    }

    private void cancelProgressTimer() {
        // Stops the tick timer; ticks already posted to the UI thread can still run once.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void startProgressTimerForRecording() {
        // Replaces any running timer, stamps the start time, and posts recordingTimeUpdateRunable
        // to the UI thread at once and then every 100 ms.
        cancelProgressTimer();
        startRecordingTime = Calendar.getInstance().getTimeInMillis();
        progressTimer = new Timer();
        TimerTask progressTask = new TimerTask() {
            public void run() {
                runOnUiThread(recordingTimeUpdateRunable);
            }
        };
        progressTimer.schedule(
                progressTask, 0,
                100);
    }

    public void startProgressTimerForPlaying() {
        // Same ticking as for recording, but keeps the previous startRecordingTime, so the label
        // counts from the last recording's start.
        cancelProgressTimer();
        progressTimer = new Timer();
        TimerTask progressTask = new TimerTask() {
            public void run() {
                runOnUiThread(recordingTimeUpdateRunable);
            }
        };
        progressTimer.schedule(
                progressTask, 0,
                100);
    }

    private void updateTimeLabels(int current, int max) {
        // Shows whole seconds as mm:ss; 75400 ms prints 01:15. max does not affect the label.
        current = current / 1000;
        int currentMin = current / 60;
        int currentSec = current % 60;
        timerView.setText(String.format("%02d:%02d", currentMin, currentSec));
    }


    /**
     * Show permission layout
     */
    public void showPermission(int imageId, View.OnClickListener okListener, View.OnClickListener laterListener) {
        // Reuses the permissions overlay as a message card: the image shows the message, the later
        // link is hidden, and the card fades in over 500 ms after a 250 ms delay; OK runs
        // okListener.
        View permission = findViewById(R.id.permissions);
        ImageView icon = (ImageView) permission.findViewById(R.id.permission_background);
        TextView mayBeLater = (TextView) permission.findViewById(R.id.permission_later);
        Button ok = (Button) permission.findViewById(R.id.permission_ok);
        mayBeLater.setVisibility(View.INVISIBLE);
        icon.setImageDrawable(getResources().getDrawable(imageId));
        permission.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(permission, "alpha", 0.0f, 1.0f);
        alphaAnimator.setStartDelay(250);
        alphaAnimator.setDuration(500);
        alphaAnimator.start();
        ok.setOnClickListener(okListener);
        mayBeLater.setOnClickListener(laterListener);
    }

    /**
     * Function to hide keyboard of selected activity
     *
     * @param activity current activity with keyboard
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hide permission layout
     */
    public void hidePermission(final Runnable callback) {
        // Fades the overlay from its current alpha, taking time in proportion: at alpha 0.6 the
        // fade lasts 300 ms. At the end it is hidden, reset to alpha 0, and callback runs if
        // given.
        final View permission = findViewById(R.id.permissions);
        float alpha = permission.getAlpha();
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(permission, "alpha", alpha, 0.0f);
        alphaAnimation.setDuration((long) (alpha * 500.0f));
        alphaAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                permission.setVisibility(View.GONE);
                permission.setAlpha(0.0f);
                if (callback != null) {
                    callback.run();
                }
            }
        });
        alphaAnimation.start();
    }

    /**
     * Show alert dialog with error message
     *
     * @param errorTitle   title of error
     * @param errorMessage message with error description
     */
    private void showAlertDialog(String errorTitle, String errorMessage) {
        // Builds and shows a dialog with one OK button that dismisses it; the dialog is kept in
        // errorDialog.
        errorDialog = new AlertDialog.Builder(MediaActivity.this)
                .setTitle(errorTitle)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog.dismiss();
                    }
                })
                .create();
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    private boolean isSendButtonEnabled() {
        // Valid when first name, last name and phone are non-empty after trimming and the trimmed
        // email matches the platform email pattern; the phone's characters are not checked here.
        return !TextUtils.isEmpty(nameEt.getText().toString().trim()) &&
                !TextUtils.isEmpty(lnameEt.getText().toString().trim()) &&
                isValidEmail(emailEt.getText().toString().trim()) &&
                !TextUtils.isEmpty(phoneEt.getText().toString().trim());
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is invalid without running the pattern.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        // Resolves a content Uri to a file path through the DATA column of the first row; when the
        // query returns no cursor, the Uri's own path is used.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            res = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            res = cursor.getString(idx);
            cursor.close();
        }
        return res;
    }

    void exit() {
        // Finishes the activity and plays the slide-out transition, the reverse of the slide-in
        // set in onCreate.
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out);
    }

    /**
     * custom nonfocusing scroll view
     *
     */
    public static class NonFocusingScrollView extends ScrollView {

        public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public NonFocusingScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public NonFocusingScrollView(Context context) {
            super(context);
        }

        /**
         * Reports focus as handled without handing it to any child, so requests to focus into the
         * form place it in no field; the phone field's listener switches the view to
         * FOCUS_AFTER_DESCENDANTS.
         */
        @Override
        protected boolean onRequestFocusInDescendants(int direction,
                                                      Rect previouslyFocusedRect) {
            return true;
        }

    }
}
