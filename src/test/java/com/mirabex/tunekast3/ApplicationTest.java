/*
 * Robolectric tests of the app's Application class. They cover the modules and debug flag that
 * onCreate sets up through RoboGuice, the uploader chosen from Config, the copy of storage from
 * the cache directory to the files directory, a crash handler chained in front of the previous
 * one, and a periodic action that turns on a file logger when the tester service says so. Private
 * state and methods are reached by reflection, and several tests call onCreate a second time after
 * changing their inputs.
 */
package com.mirabex.tunekast3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.auto.MediaMenuItem;
import com.mirabex.tunekast3.modules.ApplicationModule;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.mirabex.tunekast3.modules.FileUploader;
import com.mirabex.tunekast3.utils.Config;
import com.axhive.logging.LogFactory;
import com.axhive.utils.TesterServiceAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    /**
     * Robolectric builds the manifest's Application, so the cast yields the app's class, and its
     * onCreate has already run before each test.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    @Test
    public void startAddsTheConfiguredModulesAndStoresTheDebugFlag() {
        List<String> names = new ArrayList<>();
        // Module simple names, in the order the injected factory returns them.
        for (ApplicationModule module : RoboGuice.getBaseApplicationInjector(app).getInstance(ApplicationModuleFactory.class).getModules()) {
            names.add(module.getClass().getSimpleName());
        }
        assertEquals(List.of("FlurryModule", "ComScoreModule", "OneSignalModule"), names);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SHARED_IS_DEBUG", false));
        assertSame(app, Application.getInstance());
    }

    @Test
    public void startSetsTheConfiguredUploader() throws Exception {
        // Changes the uploader property inside the injected Config instance, then reruns onCreate
        // so the new value is read.
        Field properties = Config.class.getDeclaredField("properties");
        properties.setAccessible(true);
        ((Properties) properties.get(RoboGuice.getBaseApplicationInjector(app).getInstance(Config.class)))
                .setProperty("uploader", FileUploader.AMAZON_S3_UPLOADER);

        app.onCreate();

        assertEquals(FileUploader.AMAZON_S3_UPLOADER,
                RoboGuice.getInjector(app).getInstance(FileUploader.class).createUploader().getName());
    }

    @Test
    public void storageUpgradeCopiesTempEntriesWithoutOverwriting() throws Exception {
        // The old location is cacheDir/storage and the new one is filesDir/storage.
        File temp = new File(app.getCacheDir(), "storage");
        File files = new File(app.getFilesDir(), "storage");
        temp.mkdirs();
        files.mkdirs();
        Files.write(new File(temp, "TrafficEditorData").toPath(), "{\"content\":\"jam on A1\"}".getBytes());
        Files.write(new File(temp, "StationProfile.42").toPath(), "{\"stationId\":\"42\",\"menuType\":1}".getBytes());
        Files.write(new File(temp, "StationProfile.7").toPath(), "{\"stationId\":\"7\",\"menuType\":2}".getBytes());
        // StationProfile.7 already exists at the destination with menuType 4, so the test expects
        // that copy to win over the temp copy with menuType 2.
        Files.write(new File(files, "StationProfile.7").toPath(), "{\"stationId\":\"7\",\"menuType\":4}".getBytes());
        MediaMenuItem item = new MediaMenuItem();
        item.title = "Car menu";
        // AUTO_MENU_STORAGE holds a serialized MediaMenuItem and is compared byte for byte, so it
        // must be copied unchanged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(temp, "AUTO_MENU_STORAGE")))) {
            out.writeObject(item);
        }

        app.onCreate();

        assertEquals("{\"content\":\"jam on A1\"}", new String(Files.readAllBytes(new File(files, "TrafficEditorData").toPath())));
        assertEquals("{\"stationId\":\"42\",\"menuType\":1}", new String(Files.readAllBytes(new File(files, "StationProfile.42").toPath())));
        assertEquals("{\"stationId\":\"7\",\"menuType\":4}", new String(Files.readAllBytes(new File(files, "StationProfile.7").toPath())));
        assertArrayEquals(Files.readAllBytes(new File(temp, "AUTO_MENU_STORAGE").toPath()),
                Files.readAllBytes(new File(files, "AUTO_MENU_STORAGE").toPath()));
        // Copying leaves the source files where they were.
        assertTrue(new File(temp, "TrafficEditorData").exists());
    }

    @Test
    public void crashReachesThePreviousHandlerWithTheLastLogs() {
        // The previous default handler is put back in finally, so later tests see the usual
        // handler even if an assertion fails.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        try {
            // Records whatever the app's handler passes on.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passedOn.add(error));
            app.setOurUncaughtedExceptionsHandlerBeforeCurrent();
            // Set to true so the test can check that the crash handler clears it.
            MainActivity.mainActivityRunning = true;
            LogFactory.get().i(ApplicationTest.class, "last words");
            IllegalStateException crash = new IllegalStateException("boom");

            // Calls the installed default handler directly instead of throwing on a thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            // The passed-on throwable keeps the crash's class and stack trace. Its message is
            // "boom", then "\nlogs:\n", then recent log lines. One crash file is written under
            // filesDir/crash.
            Throwable rebuilt = passedOn.get(0);
            assertEquals(IllegalStateException.class, rebuilt.getClass());
            assertTrue(rebuilt.getMessage().startsWith("boom\nlogs:\n"));
            assertTrue(rebuilt.getMessage().contains("ApplicationTest: last words"));
            assertArrayEquals(crash.getStackTrace(), rebuilt.getStackTrace());
            assertFalse(MainActivity.mainActivityRunning);
            assertEquals(1, new File(app.getFilesDir(), "crash").list().length);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }

    /**
     * Binds a fake tester service: its binder checks the interface descriptor and replies 1 or 0
     * for debug. Stop and start make the accessor rebind to this binder, and idling the main
     * looper delivers the connection.
     */
    private void connectTesterService(boolean debug) {
        Intent intent = new Intent(TesterServiceAccessor.ACTION_TESTER_SERVICE).setPackage(TesterServiceAccessor.TESTER_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(TesterServiceAccessor.TESTER_PACKAGE, "TesterService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        data.enforceInterface(TesterServiceAccessor.DESCRIPTOR);
                        reply.writeInt(debug ? 1 : 0);
                        return true;
                    }
                });
        TesterServiceAccessor.get().stop();
        TesterServiceAccessor.get().start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the private periodicActions method through reflection.
     */
    private void runPeriodicActions() throws Exception {
        Method periodicActions = Application.class.getDeclaredMethod("periodicActions");
        periodicActions.setAccessible(true);
        periodicActions.invoke(app);
    }

    @Test
    public void periodicActionTurnsOnTheFileLoggerWhenTheTesterServiceAsks() throws Exception {
        // With no service, and then with one that answers false, no file logger exists. An answer
        // of true creates it, and later log lines appear in logs/log.txt.
        runPeriodicActions();
        assertNull(LogFactory.getBy(LogFactory.LogNames.SAVE_TO_FILE_NO_ENCRYPT));

        connectTesterService(false);
        runPeriodicActions();
        assertNull(LogFactory.getBy(LogFactory.LogNames.SAVE_TO_FILE_NO_ENCRYPT));

        connectTesterService(true);
        runPeriodicActions();
        assertNotNull(LogFactory.getBy(LogFactory.LogNames.SAVE_TO_FILE_NO_ENCRYPT));
        LogFactory.get().i(ApplicationTest.class, "to the file");
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "logs/log.txt").toPath())).contains("to the file"));
    }
}
