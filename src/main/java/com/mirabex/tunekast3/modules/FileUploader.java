/*
 * Builds file uploaders and holds the shared pieces they use. A caller sets the uploader type and
 * gets an Uploader from createUploader. It then fills the uploader's parameter map using the
 * integer keys in UploadParameters and calls uploadRecordedAudio. Results come back as the
 * ON_SUCCESS or ON_FAIL runnables posted through a HandlerWrapper. The S3 uploader renames the
 * recorded file, writes the user info as a JSON file beside it and uploads both, audio first. The
 * Mirabex uploader hands everything to MirabexHttpUtils in one call.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.parsers.UserInfoParser;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import roboguice.RoboGuice;

/**
 * Guice keeps one instance per injector, so the uploader type set by any caller applies to every
 * later createUploader call made through it.
 */
@Singleton
public class FileUploader {
    // uploader type
    public static final String DEFAULT_UPLOADER_NAME = "Mirabex";

    public static final String MIRABEX_UPLOADER = "Mirabex";
    public static final String AMAZON_S3_UPLOADER = "AmazonS3";

    /**
     * createUploader switches on this value; the recognised values are the AMAZON_S3_UPLOADER and
     * MIRABEX_UPLOADER constants.
     */
    public void setUploaderType(String type) {
        this.uploaderType = type;
    }

    @Inject
    public FileUploader(Context context) {
        this.context = context;
    }
    /////////////////////////////////////////////////////////////////////////////
    //region Additional interfaces
    public interface AmazonS3Helper {
        /**
         * Implemented by the application module registered under AMAZON_S3_UPLOADER. The S3
         * uploader starts the JSON upload from inside the audio upload's onSuccess, so the second
         * upload happens only if the implementation runs that callback.
         */
        void uploadWithTransferUtility(
                File fileToUpload,
                String url,
                HandlerWrapper handler,
                Runnable onSuccess,
                Runnable onFail);
    }
    //endregion

    /////////////////////////////////////////////////////////////////////////////
    //region Private fields
    private String uploaderType;

    @Inject
    private Context context;

    @Inject
    private MirabexHttpUtils mirabexHttpUtils;

    @Inject
    private ParserFactory parserFactory;

    @Inject
    private Config config;
    //endregion

    //region Uploader creator
    public Uploader createUploader() {
        // A null uploaderType throws a NullPointerException in this switch, so setUploaderType
        // must be called first; any unknown type falls back to the Mirabex uploader.
        switch (uploaderType) {
            case AMAZON_S3_UPLOADER: {
                // Built with the context so its constructor can inject its members and look up the
                // S3 helper module.
                return new AmazonS3FileUploader(context);
            }
            case MIRABEX_UPLOADER:
            default: {
                return new MirabexFileUploader(mirabexHttpUtils);
            }
        }
    }
    //endregion

    //region Static
    public static void streamCopy (InputStream in, OutputStream out, int bufferSize)
            throws IOException {
        // Copies in chunks of bufferSize bytes until read returns a negative count at end of
        // stream. Neither stream is closed here, so the caller still owns both.
        byte[] buf = new byte[bufferSize];
        int actual;

        for(;;) {
            actual = in.read(buf);
            if(actual < 0) {
                break;
            }
            out.write(buf, 0, actual);
        }
    }
    //endregion

    //region Base uploader
    public static abstract class Uploader {
        /**
         * Keyed by UploadParameters constants. Values are stored as Object, so each reader casts
         * to the type its key implies, and a wrong type shows up as a ClassCastException at upload
         * time.
         */
        protected HashMap<Integer, Object> parameters = new HashMap<>();

        public abstract void uploadRecordedAudio(HandlerWrapper handler, int targetRequest);

        public abstract String getName();

        public Object parameter(int type) {
            return parameters.get(type);
        }

        /**
         * A null value removes the key, so parameter then returns null for it. Returns this so
         * calls chain, for example set(PATH_TO_FILE, path).set(ON_SUCCESS, done).
         */
        public Uploader set(int type, Object value) {
            if(value != null) {
                parameters.put(type, value);
            } else {
                parameters.remove(type);
            }

            return this;
        }
    }
    //endregion

    //region Amazon S3
    public class AmazonS3FileUploader extends Uploader {
        /**
         * Filled by RoboGuice.injectMembers in the constructor, not by construction through the
         * injector.
         */
        @Inject
        private ApplicationModuleFactory applicationModuleFactory;

        private AmazonS3Helper s3helper;

        public AmazonS3FileUploader(Context context) {
            RoboGuice.injectMembers(context, this);

            ApplicationModule module = applicationModuleFactory.getModule(AMAZON_S3_UPLOADER);
            // If the registered module does not implement AmazonS3Helper, s3helper stays null and
            // uploadRecordedAudio returns without uploading or posting any callback.
            if(module instanceof AmazonS3Helper) {
                s3helper = (AmazonS3Helper) module;
            }
        }

        /**
         * Replaces any existing file, writes the string with the platform default charset, and
         * closes the stream even if the write throws. On any IOException it logs and returns
         * false.
         */
        private boolean saveStringToFile(String data, File file) {
            boolean result = true;

            try {
                if (file.exists()) {
                    file.delete();
                }

                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(data.getBytes());
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                LogFactory.get().e(FileUploader.class, "fail to save user data to : " + file.getAbsolutePath(), e);
                result = false;
            }

            return result;
        }

        @Override
        public void uploadRecordedAudio(final HandlerWrapper handler, int targetRequest) {
            if(s3helper == null) {
                return ;
            }

            // An empty or missing station ID falls back to the stationId config property. This
            // inner class reads config and parserFactory from the enclosing FileUploader instance.
            String stationId = (String) parameter(UploadParameters.STATION_ID);
            if(stationId == null || stationId.isEmpty()) {
                stationId = config.getProperty("stationId");
            }

            String pathToFile = (String) parameter(UploadParameters.PATH_TO_FILE);
            String directory = (String) parameter(UploadParameters.FILE_DIRECTORY);
            String uuid = UUID.randomUUID().toString();
            String extension = (String) parameter(UploadParameters.FILE_EXTENSION);
            // The remote folder is appended directly after the station ID, and the UUID directly
            // after the folder, so the folder value must carry its own slashes. For example,
            // stationGroupId g, stationId s, folder /rec/, uuid u and extension .m4a give
            // public/g/s/rec/u.m4a for the audio and public/g/s/rec/u.json for the user info.
            String remoteBaseUrl =  "public/" + config.getProperty("stationGroupId") + "/" + stationId + parameter(UploadParameters.REMOTE_FOLDER);

            UserInfo userInfo = (UserInfo) parameter(UploadParameters.DATA_USER_INFO);
            File fileToUpload = new File(pathToFile);
            // The recorded file is moved to directory/uuid+extension so the local and remote names
            // match; any file already at that name is deleted first.
            File newFileToUpload = new File(directory + "/" + uuid + extension);
            if(newFileToUpload.exists()) {
                newFileToUpload.delete();
            }
            fileToUpload.renameTo(newFileToUpload);
            String urlToUploadRecordedAudio = remoteBaseUrl + uuid + extension;

            final Runnable onSuccess = (Runnable) parameter(UploadParameters.ON_SUCCESS);
            final RunnableWithParams onFail = (RunnableWithParams) parameter(UploadParameters.ON_FAIL);

            //uploading json
            UserInfoParser parser = (UserInfoParser) parserFactory.getParser(UserInfo.class);
            JSONObject jsonObject = parser.serialize(userInfo, null);
            final File jsonFile = new File(directory + "/" + uuid + ".json");
            final String jsonUrl = remoteBaseUrl + uuid + ".json";

            // If the JSON cannot be written, the failure is reported with ERROR_ENCODER and
            // nothing is uploaded.
            if (!saveStringToFile(jsonObject.toString(), jsonFile)) {
                onFail.setParam(UploadParameters.ERROR_ENCODER);
                handler.post(onFail);
                return;
            }

            // Audio goes first, and the JSON upload starts only from the audio upload's success
            // callback. The same onFail is given to both uploads, so a failure at either step
            // reaches it.
            s3helper.uploadWithTransferUtility(
                    newFileToUpload,
                    urlToUploadRecordedAudio,
                    handler,
                    new Runnable() {
                        @Override public void run() {
                            s3helper.uploadWithTransferUtility(jsonFile, jsonUrl, handler, onSuccess, onFail);
                        }
                    },
                    onFail);
        }

        @Override
        public String getName() {
            return AMAZON_S3_UPLOADER;
        }
    }
    //endregion

    //region Mirabex server
    public static class MirabexFileUploader extends Uploader {
        private MirabexHttpUtils mirabexHttpUtils;
        private RunnableWithParams<Object> onError;
        private Runnable onSuccess;
        private String audioMessageUrl;

        public MirabexFileUploader(MirabexHttpUtils mirabexHttpUtils) {
            this.mirabexHttpUtils = mirabexHttpUtils;
        }

        @Override
        public void uploadRecordedAudio(final HandlerWrapper handler, int targetRequest) {
            // Only TYPE_RECORDED_AUDIO is handled; other target types return without calling
            // anything. The first failure runnable posts ON_FAIL with ERROR_ENCODER and the second
            // with ERROR_NETWORK. Each reads ON_FAIL from the map only when it runs.
            switch (targetRequest) {
                case UploadParameters.TYPE_RECORDED_AUDIO: {
                    mirabexHttpUtils.uploadRecordedAudio(
                            handler,
                            (UserInfo) parameter(UploadParameters.DATA_USER_INFO),
                            (String) parameter(UploadParameters.UPLOAD_URL),
                            (String) parameter(UploadParameters.PATH_TO_FILE),
                            (String) parameter(UploadParameters.PATH_TO_ENCODE_64_FILE),
                            (Runnable) parameter(UploadParameters.ON_SUCCESS),
                            new Runnable() {
                                @Override public void run() {
                                    RunnableWithParams<Object> onFail =
                                            (RunnableWithParams<Object>) parameter(UploadParameters.ON_FAIL);
                                    onFail.setParam(UploadParameters.ERROR_ENCODER);
                                    handler.post(onFail);
                                }
                            },
                            new Runnable() {
                                @Override public void run() {
                                    RunnableWithParams<Object> onFail =
                                            (RunnableWithParams<Object>) parameter(UploadParameters.ON_FAIL);
                                    onFail.setParam(UploadParameters.ERROR_NETWORK);
                                    handler.post(onFail);
                                }
                            }
                    );
                    break;
                }
            }
        }

        @Override
        public String getName() {
            return MIRABEX_UPLOADER;
        }
    }
    //endregion

    //region Parameters
    public static class UploadParameters {
        public static final int TYPE_RECORDED_AUDIO = 10;
        public static final int TYPE_RECORDED_VIDEO = 11;
        public static final int TYPE_TAKE_PICTURE = 12;
        public static final int TYPE_SELECT_IMAGE = 13;

        // errors
        public static final int ERROR_ENCODER = 501;
        public static final int ERROR_NETWORK = 500;

        /**
         * Keys for Uploader.set and parameter; each value is distinct, so no two keys share a map
         * entry.
         */
        public static final int DATA_USER_INFO = 50;
        public static final int UPLOAD_URL = 150;
        public static final int PATH_TO_FILE = 100;
        public static final int PATH_TO_ENCODE_64_FILE = 101;
        public static final int FILE_DIRECTORY = 103;
        public static final int FILE_EXTENSION = 102;

        public static final int STATION_ID = 104;
        public static final int REMOTE_FOLDER = 151;

        public static final int ON_SUCCESS = 200;
        public static final int ON_FAIL = 201;
    }
    //endregion
}
