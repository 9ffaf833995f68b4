/*
 * Starts the app process: it sets up logging, a background timer for tester and logger checks,
 * broadcast receivers, dependency-injected singletons and a crash handler, then reads feature
 * flags from Config and starts each enabled analytics, login, push, testing and ad module.
 * onCreate runs these steps in a fixed order: logging is configured first, so every later step can
 * log, and the crash handler is installed before the modules start. Config values are parsed into
 * local flags first and only then used to start the modules. Later timer runs may switch on
 * unencrypted file logging when a connected tester service asks for debug output.
 */
package com.mirabex.tunekast3;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.media.MediaServiceFacade;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.YoutubeChannelActivity;
import com.mirabex.tunekast3.auto.AndroidAutoConnectedReceiver;
import com.mirabex.tunekast3.auto.AutoHelper;
import com.mirabex.tunekast3.auto.MediaMenuItem;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.controllers.EpisodeHistoryController;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.controllers.ObjectManagerHelper;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.mirabex.tunekast3.modules.FileUploader;
import com.mirabex.tunekast3.modules.GoogleAnalytics;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.ui.UiManager;
import com.mirabex.tunekast3.utils.AfterNotificationReceiver;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.LogCollector;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.ads.AdBannerRequestController;
import com.mirabex.tunekast3.utils.ads.AdSyncController;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.amazon.device.ads.AdRegistration;
import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.ContextGetter;
import com.axhive.logging.LogFactory;
import com.axhive.logging.SaveLastLogger;
import com.axhive.utils.CustomToast;
import com.axhive.utils.StringUtils;
import com.axhive.utils.TesterServiceAccessor;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.lang.reflect.Constructor;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.RoboGuice;

/**
 * Custom Application
 */
public class Application extends MultiDexApplication implements ContextGetter {

    /**
     * When this flag is true, crash logs are collected and the debug flag is stored in preferences.
     */
    public static boolean DEBUG_LOG = true;
    /**
     * Passed to LogCollector.saveLog by the crash handler, and only when DEBUG_LOG is true.
     */
    public static boolean WRITE_HPROF = false;
    public static final String packageName = "com.mirabex.KBCYFM";
    /**
     * Instance
     */
    public static Application instance;
    /**
     * Both timeouts are in milliseconds: the first periodic run comes 10,000 ms after start, then
     * one every 120,000 ms (two minutes).
     */
    public static final long FIRST_START_PERIODIC_ACTIONS_TIMEOUT = 10 * 1000;
    public static final long PERIODIC_ACTION_TIMEOUT = 2 * 60 * 1000;


    /**
     * Created with the instance so the same receiver object can be unregistered in onTerminate.
     */
    private AndroidAutoConnectedReceiver androidAutoConnectedReceiver = new AndroidAutoConnectedReceiver();

    /**
     * Runs periodicActions on its own "AppPeriodicActions" thread, never on the main thread.
     */
    private Timer periodicActionsTimer;

    static {
        // Runs when the class is loaded, before onCreate, so MediaPlayerService has its static
        // values before any later code here uses it.
        MediaPlayerService.initializeStaticValues(packageName);
    }

    @Override
    public void onCreate() {

        // instance is set right after the super call, so getInstance returns null until onCreate
        // has begun.
        super.onCreate();

        instance = this;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // LogFactory needs its context getter before configure, so that configuration can reach
        // the app context through getContext.
        LogFactory.setContextGetter(this);
        LogFactory.configure();

        LogFactory.get().i(Application.class, "----------------------------");
        LogFactory.get().i(Application.class, "\t\t\tStart application");
        LogFactory.get().i(Application.class, "----------------------------");

        // The tester service accessor gets the context before start, and the periodic timer later
        // relies on it for connected and isDebugEnabled checks.
        TesterServiceAccessor.get().setAppContext(this);
        TesterServiceAccessor.get().start();

        // Cancelling any timer left from before keeps at most one periodic schedule running for
        // this instance.
        if (periodicActionsTimer != null) {
            periodicActionsTimer.cancel();
        }
        periodicActionsTimer = new Timer("AppPeriodicActions");

        periodicActionsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                periodicActions();
            }
        }, FIRST_START_PERIODIC_ACTIONS_TIMEOUT, PERIODIC_ACTION_TIMEOUT);

        // Listens for the car media status broadcast so AndroidAutoConnectedReceiver can react
        // when a car connects; it is unregistered in onTerminate.
        this.registerReceiver(androidAutoConnectedReceiver, new IntentFilter("com.google.android.gms.car.media.STATUS"));

        // MediaPlayerService takes its notification icon and default title from these static
        // fields, so they are set at startup before any playback notification is built.
        MediaPlayerService.ICON_FOR_NOTIFICATION_RES = R.drawable.icon_notifications;
        MediaPlayerService.DEFAULT_NOTIFICATION_TITLE = getString(R.string.notification_message);

        registerReceiver(new AfterNotificationReceiver(), new IntentFilter(MediaPlayerService.AFTER_NOTIFICATION_ACTION));

        // Lets toasts ask AutoHelper whether the app is in car mode.
        CustomToast.carModeInformationProvider = AutoHelper.getCarModeInformationProvider();

        // Singletons must be created before the storage upgrade and the Config reads below, which
        // fetch the same injected instances.
        preloadSingletonObjects();

        // Moves older saved data into file storage before any screen reads it.
        upgradeStorageFromPreviousVersion();

        // Configure debug log


        if (DEBUG_LOG) {
            // The collector is fetched only in debug mode; the crash handler uses it under the
            // same DEBUG_LOG check.
            logCollector = RoboGuice.getBaseApplicationInjector(this).getInstance(LogCollector.class);
            // commit() writes synchronously, so the flag is stored before startup goes on.
            sharedPreferences.edit().putBoolean("SHARED_IS_DEBUG", true).commit();
        } else {
            sharedPreferences.edit().putBoolean("SHARED_IS_DEBUG", false).commit();
        }

        // Create our custom handler
        CreateHandlerForUncaughtedExceptions();
        // CreateHandlerForUncaughtedExceptions has already saved the old default handler as
        // previousHandler, so the crash handler can pass each crash on to it.
        Thread.setDefaultUncaughtExceptionHandler(ourHandler);


        Config config = RoboGuice.getBaseApplicationInjector(this).getInstance(Config.class);

        ApplicationModuleFactory moduleFactory
                = RoboGuice.getBaseApplicationInjector(this).getInstance(ApplicationModuleFactory.class);


        /**
         * Set Youtube Developer key
         */
        String youtubeDeveloperKey = config.getProperty("youtubeDeveloperKey");
        YoutubeChannelActivity.storeYoutubeDeveloperKey(this, youtubeDeveloperKey);
        // TV mode is set from the "tvMode" config flag before any screen is shown.
        UiManager uiManager = RoboGuice.getInjector(this).getInstance(UiManager.class);
        uiManager.setTvMode(config.isEnabled("tvMode"));

        /**
         * Set Youtube Test Channel
         * This value is for test purposes only!
         */
        String youtubeTestChannel = config.getProperty("youtubeTestChannel");
        YoutubeChannelActivity.storeYoutubeTestChannel(this, youtubeTestChannel);


        String property;
        String comScorePublisherSecret = "";
        String comScoreAppName = "";
        boolean supportComScore = false;
        String comScoreCustomerC2 = "";
        // Each feature flag follows one pattern: an empty property leaves the flag false,
        // otherwise Boolean.valueOf decides, so "TRUE" or "true" enables it and "yes" or "1" does
        // not; the module's own settings are read only when it is enabled.
        property = config.getProperty("supportComScore");
        if (StringUtils.isNotEmpty(property)) {
            supportComScore = Boolean.valueOf(property);
            if (supportComScore) {
                comScoreCustomerC2 = config.getProperty("comScoreCustomerC2");
                comScorePublisherSecret = config.getProperty("comScorePublisherSecret");
                comScoreAppName = config.getProperty("comScoreAppName");
            }
        }

        String omnitureRsid = "";
        String omnitureServer = "";
        boolean supportOmniture = false;
        property = config.getProperty("supportOmniture");
        if (StringUtils.isNotEmpty(property)) {
            supportOmniture = Boolean.valueOf(property);
            if (supportOmniture) {
                omnitureRsid = config.getProperty("omnitureRsid");
                omnitureServer = config.getProperty("omnitureServer");
            }
        }

        String nielsenAppId = "";
        String nielsenStationType = "";
        boolean supportNielsen = false;
        // A boxed Boolean, passed as it stands to the Nielsen module; it stays false unless
        // "nielsenDebug" is set and parses as true.
        Boolean nielsenDebug = false;
        property = config.getProperty("supportNielsen");
        if (StringUtils.isNotEmpty(property)) {
            supportNielsen = Boolean.valueOf(property);
            if (supportNielsen) {
                nielsenAppId = config.getProperty("nielsenAppId");
                nielsenStationType = config.getProperty("nielsenStationType");
                String nielsenDebugString = config.getProperty("nielsenDebug");

                if (!TextUtils.isEmpty(nielsenDebugString)) {
                    nielsenDebug = Boolean.valueOf(nielsenDebugString);
                }
            }
        }


        boolean supportAdIdProvider = false;
        property = config.getProperty("supportAdIdProvider");
        if(StringUtils.isNotEmpty(property)) {
            supportAdIdProvider = Boolean.valueOf(property);
        }
        
        boolean supportOneSignal = false;
        property = config.getProperty("supportOneSignal");
        if (!TextUtils.isEmpty(property)) {
            supportOneSignal = Boolean.valueOf(property);
        }

        // Testing
        String testingProperties = "";
        boolean supportTesting = false;
        property = config.getProperty("supportTesting");
        // The tester class name is read every time but used only when testing is enabled.
        String testerClass = config.getProperty("testerClass");
        if (StringUtils.isNotEmpty(property)) {
            supportTesting = Boolean.valueOf(property);
            if (supportTesting) {
                testingProperties = config.getProperty("testingProperties");
                // The fake location is set only when testing is on, before the Testing module
                // starts further down.
                TestingHelper.setFakeLocation(config.getProperty("fakeLatitude"), config.getProperty("fakeLongitude"));
            }
        }

        String flurryApiKey = "";
        boolean supportFlurry = false;
        property = config.getProperty("supportFlurry");
        if (!TextUtils.isEmpty(property)) {
            supportFlurry = Boolean.valueOf(property);
            if (supportFlurry) {
                flurryApiKey = config.getProperty("flurryApiKey");
            }
        }

        boolean supportAmazonS3 = false;
        property = config.getProperty("supportAmazonS3");
        // A missing "uploader" property falls back to "Mirabex"; the value keeps its case, as the
        // uploader types are matched exactly.
        String uploader = config.getProperty("uploader", FileUploader.DEFAULT_UPLOADER_NAME);
        // "uploader" is read with a fallback whether or not S3 support is enabled, and is passed
        // to FileUploader later without checking this flag.
        if (!TextUtils.isEmpty(property)) {
            supportAmazonS3 = Boolean.valueOf(property);
        }

        String supportGigya = config.getProperty("supportGigya");
        String gigyaApiKey = "";
        String gigyaScreenSetLogin = "";
        String gigyaScreenSetUpdateProfile = "";
        String gigyaRegSource = "";
        String gigyaSiteId = "";
        boolean isGigyaEnabled = false;
        boolean gigyaCloseAppWhenBackPressed = false;
        if (!TextUtils.isEmpty(supportGigya)) {
            isGigyaEnabled = Boolean.valueOf(supportGigya);
            if (isGigyaEnabled) {
                gigyaApiKey = config.getProperty("gigyaApiKey");
                gigyaScreenSetLogin = config.getProperty("gigyaScreenSetLogin");
                gigyaScreenSetUpdateProfile = config.getProperty("gigyaScreenSetUpdateProfile");
                gigyaRegSource = config.getProperty("gigyaRegSource");
                gigyaSiteId = config.getProperty("gigyaSiteID");
                try {
                    // A missing value makes the back key close the app (true); "false" or any
                    // other non-"true" text gives false.
                    String propertyString = config.getProperty("gigyaCloseAppWhenBackPressed");
                    if (!StringUtils.isEmpty(propertyString)) {
                        gigyaCloseAppWhenBackPressed = Boolean.parseBoolean(propertyString);
                    } else {
                        LogFactory.get().w(Application.class, "Value is not set: closeAppWhenBackPressed - use default value = true ");
                        gigyaCloseAppWhenBackPressed = true;
                    }
                } catch (Exception ex) {
                    gigyaCloseAppWhenBackPressed = true;
                    LogFactory.get().e(Application.class, "Fail to parse closeAppWhenBackPressed - use default value = true", ex);
                }
            }
        }

        // Tracking IDs come from "GoogleAnalyticsId" and then "GoogleAnalyticsId0" to
        // "GoogleAnalyticsId9", so up to eleven IDs are added; only the numbered ones are trimmed.
        property = config.getProperty("GoogleAnalyticsId");
        if (!TextUtils.isEmpty(property)) {
            GoogleAnalytics.GA_TRACKING_IDS.add(property);
        }
        for (int i = 0; i < 10; i++) {
            property = config.getProperty("GoogleAnalyticsId" + i);
            if (!TextUtils.isEmpty(property)) {
                GoogleAnalytics.GA_TRACKING_IDS.add(property.trim());
            }
        }

        property = config.getProperty("sendGAHitsImmediately");
        String gaUpdatePeriodString = config.getProperty("GAUpdatePeriod");

        // Stays null when the property is missing, and GoogleAnalytics.initialize gets null in
        // that case.
        Boolean sendGAHitsImmediately = null;
        if (!TextUtils.isEmpty(property)) {
            try {
                sendGAHitsImmediately = Boolean.parseBoolean(property);
            } catch (Exception ex) {
            }
        }

        // A value such as "30" gives 30; a non-numeric one such as "30s" makes parseInt throw, the
        // exception is ignored and null is passed on.
        Integer gaUpdatePeriod = null;
        if (!TextUtils.isEmpty(gaUpdatePeriodString)) {
            try {
                gaUpdatePeriod = Integer.parseInt(gaUpdatePeriodString);
            } catch (Exception ex) {
            }
        }

        // Analytics failures, including Errors, are caught and logged so a broken tracker cannot
        // stop app startup.
        try {
            log(Application.class, "initialize Google analytics");
            GoogleAnalytics.initialize(this, sendGAHitsImmediately, gaUpdatePeriod);
        } catch (Throwable ex) {
            String message = String.valueOf(ex);

            log(Application.class, "Can`t initialize Google analytics, reson:" + message);
        }

        // Every module start follows one pattern: add it by name, fetch it, initialize it with its
        // config values, and on any Throwable remove it again so the factory does not keep a
        // module that failed to start.
        if (supportFlurry) {
            try {
                log(Application.class, "initialize module: Flurry");
                moduleFactory.addModule("Flurry");
                moduleFactory.getModule("Flurry").initialize(this.getApplicationContext(), flurryApiKey);
            } catch (Throwable ex) {
                String message = String.valueOf(ex);
                log(Application.class, "Can`t initialize or get module: Flurry reson:" + message);
                moduleFactory.removeModule("Flurry");
            }
        } else {
            log(Application.class, "module not used: Flurry");
        }

        if (supportComScore) {
            try {
                log(Application.class, "initialize module: ComScore");
                moduleFactory.addModule("ComScore");
                moduleFactory.getModule("ComScore").initialize(this.getApplicationContext(), comScoreCustomerC2, comScoreAppName);
            } catch (Throwable ex) {
                String message = String.valueOf(ex);
                log(Application.class, "Can`t initialize or get module: ComScore reson:" + message);
                moduleFactory.removeModule("ComScore");
            }
        } else {
            log(Application.class, "module not used: ComScore");
        }

        if (supportOmniture) {
            try {
                log(Application.class, "initialize module: Omniture");
                moduleFactory.addModule("Omniture");
                moduleFactory.getModule("Omniture").initialize(this.getApplicationContext(), omnitureRsid, omnitureServer);
            } catch (Throwable ex) {
                String message = String.valueOf(ex);
                log(Application.class, "Can`t initialize or get module: Omniture reson:" + message);
                moduleFactory.removeModule("Omniture");
            }
        } else {
            log(Application.class, "module not used: Omniture");
        }

        if (supportNielsen) {
            try {
                log(Application.class, "initialize module: Nielsen");
                moduleFactory.addModule("Nielsen");
                // Unlike the other modules, Nielsen is initialized without the application
                // context.
                moduleFactory.getModule("Nielsen").initialize(nielsenAppId, nielsenStationType, nielsenDebug);
            } catch (Throwable ex) {
                String message = String.valueOf(ex);
                log(Application.class, "Can`t initialize or get module: Nielsen reson:" + message);
                moduleFactory.removeModule("Nielsen");
            }
        } else {
            log(Application.class, "module not used: Nielsen");
        }

        if(supportAdIdProvider){
            try {
                // The "store" property is read only inside this branch and is the only value
                // passed to AdIdProvider.
                String store  = config.getProperty("store");
                log(Application.class, "initialize module: AdIdProvider");

                moduleFactory.addModule("AdIdProvider");
                moduleFactory.getModule("AdIdProvider").initialize(store);

            }catch (Throwable ex) {
                String message = String.valueOf(ex);
                log(Application.class, "Can`t initialize or get module: AdIdProvider reson:" + message);
                moduleFactory.removeModule("AdIdProvider");
            }
        } else {
            log(Application.class, "module not used: AdIdProvider");
        }

        if (supportOneSignal) {
            try {
                log(Application.class, "initialize module: OneSignal");
                moduleFactory.addModule("OneSignal");
                moduleFactory.getModule("OneSignal").initialize(this.getApplicationContext());
            } catch (Throwable ex) {
                String message = String.valueOf(ex);
                log(Application.class, "Can`t initialize or get module: OneSignal reson:" + message);
                moduleFactory.removeModule("OneSignal");
            }
        } else {
            log(Application.class, "module not used: One Signal");
        }

        if (isGigyaEnabled) {
            try {
                log(Application.class, "initialize module: Gigya");
                moduleFactory.addModule("Gigya");
                moduleFactory.getModule("Gigya").initialize(this.getApplicationContext(), gigyaApiKey, gigyaScreenSetLogin, gigyaScreenSetUpdateProfile, gigyaRegSource, gigyaSiteId, gigyaCloseAppWhenBackPressed);
            } catch (Throwable ex) {
                String message = String.valueOf(ex);
                log(Application.class, "Can`t initialize or get module: Gigya reson:" + message);
                moduleFactory.removeModule("Gigya");
            }
        } else {
            log(Application.class, "module not used: Gigya");
        }

        // FileUploader is set up whether or not "supportAmazonS3" is true.
        FileUploader fileUploader = RoboGuice.getInjector(this).getInstance(FileUploader.class);
        fileUploader.setUploaderType(uploader);


        // Twitter setup catches its own exceptions, so a missing or bad app ID cannot stop the
        // steps after it.
        initializeTwitter(config);

        if (supportTesting) {
            try {
                log(Application.class, "initialize module: Testing");
                moduleFactory.addModule("Testing");
                moduleFactory.getModule("Testing").initialize(this.getApplicationContext(), testingProperties);
                // A tester object is created by class name only after the Testing module has
                // started, and any failure here also removes the Testing module.
                if (!TextUtils.isEmpty(testerClass)) {
                    TestingHelper.getInstance(this).createAndSetTesterForName(this, testerClass);
                }
            } catch (Throwable ex) {
                String message = String.valueOf(ex);
                log(Application.class, "Can`t initialize or get module: Testing reson:" + message);
                moduleFactory.removeModule("Testing");
            }
        } else {
            log(Application.class, "module not used: Testing");
        }



        // Amplify needs its plugins added before configure; the auth plugin goes first, then S3
        // storage, and an AmplifyException is only logged.
        try {
            Amplify.addPlugin(new AWSCognitoAuthPlugin());
            Amplify.addPlugin(new AWSS3StoragePlugin());
            Amplify.configure(getApplicationContext());

            log(Application.class, "Initialized Amplify");
        } catch (AmplifyException error) {
            log(Application.class, "Could not initialize Amplify");
            log(Application.class, "Amplify error: " + error);
        }

        String apsEnabled = config.getProperty("apsEnabled");
        // APS starts only when "apsEnabled" is true and "apsAppId" is non-empty; otherwise nothing
        // is registered.
        if (!TextUtils.isEmpty(apsEnabled) && Boolean.valueOf(apsEnabled)) {
            String apsAppId = config.getProperty("apsAppId");
            if (apsAppId != null && !apsAppId.isEmpty()) {
                log(Application.class, "Initialized APS");
                AdRegistration.getInstance(apsAppId, this);
                // Test mode is turned off each time APS is registered.
                AdRegistration.enableTesting(false);
            }
        }
    }

    private void upgradeStorageFromPreviousVersion() {
        // Copies data kept in temp storage into file storage, but only for keys not yet in files,
        // so a value already in files is never replaced and repeated starts make no further
        // change.
        StorageDAO storageDAO = RoboGuice.getBaseApplicationInjector(this).getInstance(StorageDAO.class);

        log(Application.class, "upgradeStorageFromPreviousVersion");

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // TrafficEditorData
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        if (!storageDAO.hasInFiles("TrafficEditorData")) {
            log(Application.class, "TrafficEditorData not found in files");
            if (storageDAO.hasInTemp("TrafficEditorData")) {
                log(Application.class, "TrafficEditorData found in temp");
                TrafficMaster trafficMaster = (TrafficMaster) storageDAO.restoreDataFromTemp(TrafficMaster.class, "TrafficEditorData");
                log(Application.class, "TrafficEditorData read from temp" + (trafficMaster == null ? "<null>" : trafficMaster));
                storageDAO.backupDataToFiles("TrafficEditorData", trafficMaster);

                log(Application.class, "TrafficEditorData saved to files");
            }
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // StationProfile
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        for (String key : storageDAO.getKeysInTemp("StationProfile.*", 0)) {
            // Each key that matches "StationProfile.*" in temp is copied on its own, with the same
            // missing-from-files check as above.
            log(Application.class, "found stationProfile key in temp: " + key);

            if (!storageDAO.hasInFiles(key)) {
                log(Application.class, key + " not found in files");
                if (storageDAO.hasInTemp(key)) {
                    log(Application.class, key + " found in temp");
                    // Station profiles are read with restoreDataFromTempWithParam and false as the
                    // flag, while TrafficEditorData uses plain restoreDataFromTemp.
                    StationProfile profile = (StationProfile) storageDAO.restoreDataFromTempWithParam(StationProfile.class, key, false);
                    log(Application.class, key + " read from temp" + (profile == null ? "<null>" : profile));
                    storageDAO.backupDataToFiles(key, profile);
                    log(Application.class, key + " saved to files");
                }
            }
        }

        // The car menu is stored with Java serialization, so it uses the Serializable restore and
        // backup calls instead of the typed ones.
        if (!storageDAO.hasInFiles("AUTO_MENU_STORAGE")) {
            log(Application.class, "AUTO_MENU_STORAGE not found in files");
            if (storageDAO.hasInTemp("AUTO_MENU_STORAGE")) {
                log(Application.class, "AUTO_MENU_STORAGE found in temp");
                MediaMenuItem profile = (MediaMenuItem) storageDAO.restoreSerialazableFromTemp("AUTO_MENU_STORAGE");
                log(Application.class, "AUTO_MENU_STORAGE read from temp" + (profile == null ? "<null>" : profile));
                storageDAO.backupSerializableToFiles("AUTO_MENU_STORAGE", profile);
                log(Application.class, "AUTO_MENU_STORAGE saved to files");
            }
        }
    }

    /**
     * Called by the periodic timer on its background thread; it first makes sure the tester
     * service is running and then adjusts the loggers.
     */
    private void periodicActions() {
        TesterServiceAccessor.get().checkAndStartService();
        checkLoggerAndTesting();
    }

    private void checkLoggerAndTesting() {
        // Acts only while the tester service is connected and asks for debug; otherwise the logger
        // setup is left as it is.
        if (TesterServiceAccessor.get().connected() && TesterServiceAccessor.get().isDebugEnabled()) {
            LogFactory.ConfigurationHelper configurationHelper = new LogFactory.ConfigurationHelper();
            if (!configurationHelper.isLoggerEnabled(LogFactory.LogNames.SAVE_TO_FILE_NO_ENCRYPT)) {
                LogFactory.get().i(Application.class, "-------- Stop loggers, enable save to file and restart --------");
                // Once the unencrypted file logger is enabled, later runs skip this block, so the
                // restart happens at most once while the setting stays saved.
                configurationHelper.enableLogger(LogFactory.LogNames.SAVE_TO_FILE_NO_ENCRYPT);
                configurationHelper.saveConfig();
                // The loggers are closed and configured again so the saved setting takes effect at
                // once.
                LogFactory.get().close();
                LogFactory.configure();
            }
        }
    }

    /**
     * Each message goes to both LogFactory and logcat; logcat uses the class's simple name as its
     * tag, or "(no class)" when clazz is null.
     */
    private void log(Class clazz, String message) {
        LogFactory.get().i(clazz, message);
        if (clazz != null) {
            Log.d(clazz.getSimpleName(), message);
        } else {
            Log.d("(no class)", message);
        }
    }

    /**
     * previousHandler is the handler that gets each crash after ours; ourHandler is the handler
     * this class installs.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    private Thread.UncaughtExceptionHandler ourHandler;

    /**
     * Sets our handler for uncaughted exceptions as a previous handler after current handler .
     * Our handler uses another handler only after our own work.
     */
    public void setOurUncaughtedExceptionsHandlerBeforeCurrent() {
        // If another component replaced the default handler, ours goes back in front and the
        // replacement becomes previousHandler, so both still run.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping the case where ours is already installed keeps previousHandler from pointing at
        // ourHandler, which would make the handler call itself on each crash.
        if (currentHandler != ourHandler) {
            previousHandler = currentHandler;
            Thread.setDefaultUncaughtExceptionHandler(ourHandler);
        }
    }

    /**
     * Set in onCreate only when DEBUG_LOG is true.
     */
    private LogCollector logCollector;

    /**
     * Creates our handler for uncaughted exceptions.
     */
    private void CreateHandlerForUncaughtedExceptions() {

        // Saves the default handler in place before ours is installed, so the crash can still be
        // passed on to it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        ourHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(Application.this.getPackageName(), "Unhandled exception", ex);

                String appPackage = Application.this.getPackageName();

                // Clears the running flags first, so the next launch does not see a running
                // instance left over from the crashed process.
                MirabexAppUtils.setRunningInstance(getApplicationContext(), false);
                MainActivity.mainActivityRunning = false;

                if (DEBUG_LOG) {
                    Log.e(appPackage, "Unhandled exception", ex);
                    logCollector.saveLog(WRITE_HPROF);
                }

                // The notification with the main_screen layout ID is cancelled, so no playback
                // notification is left after the crash.
                NotificationManager notificationManager = (NotificationManager) Application.this
                                                                                           .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(R.layout.main_screen);
                }
                LogFactory.get().e(Application.class, "---------------");
                LogFactory.get().e(Application.class, "    !CRASH!");
                LogFactory.get().e(Application.class, "Uncaught Exception", ex);
                // Logs are closed before the crash is passed on, so buffered entries are written
                // out.
                LogFactory.get().close();

                // The crash is passed on only when a previous handler exists; without one, this
                // handler stops here.
                if (previousHandler != null) {
                    // Re-create the exception with the last saved logs appended to its message
                    Throwable wrappedException = null;
                    try {
                        // The recent log lines from the SAVE_LAST logger are appended to the crash
                        // message; if that logger is missing or of another type, the original
                        // exception is passed on unchanged.
                        com.axhive.logging.Log saveFileLog = LogFactory.getBy(LogFactory.LogNames.SAVE_LAST);
                        if (saveFileLog != null && (saveFileLog instanceof SaveLastLogger)) {
                            String logs = ((SaveLastLogger) saveFileLog).getLastLogs();
                            Class clazz = ex.getClass();
                            Constructor throwableConstructor = null;
                            try {
                                // The exception is rebuilt as its own class where it can be: for
                                // example, IllegalStateException("boom") has a (String, Throwable)
                                // constructor and becomes
                                // IllegalStateException("boom\nlogs:\n...") with the original as
                                // its cause.
                                throwableConstructor = clazz.getConstructor(String.class, Throwable.class);
                            } catch (Throwable tmpError) {
                            }

                            Throwable candidate;
                            // If there is no two-argument constructor, a (String) one is tried,
                            // which loses the cause; if neither exists, a plain Throwable with the
                            // original as cause is used.
                            if (throwableConstructor == null) {
                                Constructor StringConstructor = null;
                                try {
                                    StringConstructor = clazz.getConstructor(String.class);
                                } catch (Throwable tmpError) {
                                }

                                if (StringConstructor != null) {
                                    candidate = (Throwable) StringConstructor.newInstance(ex.getMessage() + "\nlogs:\n" + logs);
                                } else {
                                    candidate = new Throwable(ex.getMessage() + "\nlogs:\n" + logs, ex);
                                }
                            } else {
                                candidate = (Throwable) throwableConstructor.newInstance(
                                        ex.getMessage() + "\nlogs:\n" + logs, ex);
                            }
                            // The copied stack trace makes the rebuilt exception point at the same
                            // frames as the original crash.
                            candidate.setStackTrace(ex.getStackTrace());
                            wrappedException = candidate;
                        }
                    } catch (Throwable innerEx) {
                    }

                    // Any failure while rebuilding leaves wrappedException null, and the original
                    // exception is passed on instead.
                    if (wrappedException != null) {
                        previousHandler.uncaughtException(thread, wrappedException);
                    } else {
                        previousHandler.uncaughtException(thread, ex);
                    }
                }
            }
        };
    }

    /**
     * Calls all methods to get singleton objects for creation in main thread.
     */
    private void preloadSingletonObjects() {
        // Each getInstance call makes Guice create the singleton on the calling thread, here the
        // main thread in onCreate; the named keys pick out four separate AtlasCache instances.
        RoboGuice.getBaseApplicationInjector(this).getInstance(ApplicationModuleFactory.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(ObjectManager.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(ObjectManagerHelper.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(ParserFactory.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(MediaServiceFacade.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(AudioServiceController.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(LocationProvider.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(InterstitialController.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(AdSyncController.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(MirabexHttpUtils.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(Key.get(AtlasCache.class, Names.named("podcasts_playlist")));
        RoboGuice.getBaseApplicationInjector(this).getInstance(Key.get(AtlasCache.class, Names.named("current_master")));
        RoboGuice.getBaseApplicationInjector(this).getInstance(Key.get(AtlasCache.class, Names.named("titles")));
        RoboGuice.getBaseApplicationInjector(this).getInstance(Key.get(AtlasCache.class, Names.named("head_titles")));
        RoboGuice.getBaseApplicationInjector(this).getInstance(Config.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(LogCollector.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(StorageDAO.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(UiCalculations.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(EpisodeHistoryController.class);
        RoboGuice.getBaseApplicationInjector(this).getInstance(AdBannerRequestController.class);

        // AutoHelper is created only on Android 5.0 (Lollipop) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RoboGuice.getBaseApplicationInjector(this).getInstance(AutoHelper.class);
        }
    }

    /**
     * Getter for main context
     */
    @Override
    public Context getContext() {
        // Returns the application context rather than this object, for LogFactory through
        // ContextGetter.
        return getApplicationContext();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so this cleanup does not run on
        // production devices.
        super.onTerminate();

        unregisterReceiver(androidAutoConnectedReceiver);

        MirabexAppUtils.setRunningInstance(getApplicationContext(), false);
        MainActivity.mainActivityRunning = false;
        LogFactory.get().close();

        // The timer is set to null after cancel, so a later onCreate check finds no timer to
        // cancel.
        if (periodicActionsTimer != null) {
            periodicActionsTimer.cancel();
            periodicActionsTimer = null;
        }

        TesterServiceAccessor.get().stop();
    }

    private void initializeTwitter(Config config) {
        try {
            // The app ID and secret come from Config; if a value is missing or rejected, the
            // exception is only logged and Twitter is left uninitialized.
            TwitterConfig twitterConfig = new TwitterConfig.Builder(this)
                                                  .logger(new DefaultLogger(Log.INFO))
                                                  .twitterAuthConfig(new TwitterAuthConfig(config.getProperty("twitterAppId"), config.getProperty("twitterAppSecret")))
                                                  .debug(true)
                                                  .build();
            Twitter.initialize(twitterConfig);
        } catch (Exception error) {
            LogFactory.get().e(Application.class, "Initialize twitter error", error);
        }
    }

    /**
     * Returns null until onCreate has set the instance.
     */
    public static Application getInstance() {
        return instance;
    }
}
