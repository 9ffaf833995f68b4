/*
 * Takes analytics modules from the application's ApplicationModuleFactory and checks their effects
 * through log lines and library state. ComScore logs lifecycle calls as ignored until its helper
 * has started, Flurry logs sessions and events, and OneSignal begins with seven default tags and,
 * once reinitialized, reads back the tags that were sent.
 */
package com.mirabex.tunekast3.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final ApplicationModuleFactory factory = RoboGuice.getBaseApplicationInjector(app).getInstance(ApplicationModuleFactory.class);

    /**
     * Returns the newest message under the tag; it throws if nothing was logged under it.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Reads the cs_ucfr persistent label of the newest configured publisher client.
     */
    private static String consentLabel() {
        List<PublisherConfiguration> clients = Analytics.getConfiguration().getClients();
        return clients.get(clients.size() - 1).getPersistentLabels().get("cs_ucfr");
    }

    @Test
    public void comScorePassesCallsOnOnlyAfterStart() {
        ApplicationModule module = factory.getModule("ComScore");
        module.onPause(app);
        assertEquals("comScore: ignore onPause, not initialized", lastLog("ComScoreModule"));

        // Starting with false sets the consent label to "0", after which lifecycle calls are
        // passed on.
        ComScoreHelper.get(factory).start(false);
        assertEquals("0", consentLabel());
        module.onPause(app);
        assertEquals("comScore: Pause", lastLog("ComScoreModule"));
        ComScoreHelper.get(factory).onUxActive();
        assertEquals("comScore: uxActive", lastLog("ComScoreModule"));

        // A ComScore module added again still logs onResume as ignored, even after initialize and
        // start(true).
        factory.addModule("ComScore");
        factory.getModule("ComScore").initialize(app, "", "TuneKast");
        ComScoreHelper.get(factory).start(true);
        factory.getModule("ComScore").onResume(app);
        assertEquals("comScore: ignore onResume, not initialized", lastLog("ComScoreModule"));
    }

    @Test
    public void flurryTakesSessionsAndEvents() {
        FlurryHelper.FlurryExtension flurry = FlurryHelper.get(factory);
        flurry.startSession();
        flurry.restartSession();
        // An event sent through AnalyticsHelper shows up in the Flurry log.
        RoboGuice.getBaseApplicationInjector(app).getInstance(AnalyticsHelper.class).event("menu_media");
        assertEquals("Send event: menu_media", lastLog("FlurryModule"));
        flurry.stopSession();
        assertEquals("Stop session", lastLog("FlurryModule"));
    }

    private List<String> tags() {
        List<String> tags = new ArrayList<>();
        for (SimpleEntry<String, Boolean> tag : OneSignalHelper.get(factory).getTags()) {
            tags.add(tag.getKey() + "=" + tag.getValue());
        }
        return tags;
    }

    @Test
    public void oneSignalSendsDefaultsOnFirstStartThenReadsTheStoredTags() throws Exception {
        OneSignalHelper.OneSignalExtension oneSignal = OneSignalHelper.get(factory);
        // On first start all seven tags are true and come in this order.
        assertTrue(oneSignal.wasInitialized());
        assertEquals(List.of("breaking_news=true", "weather=true", "events=true", "guests=true", "giveaways=true",
                "contests=true", "offers=true"), tags());
        assertEquals("Weather", oneSignal.titleForKey("weather"));

        // After the station is marked loaded, the stored tags are sent and the module is added and
        // initialized again, so tags are read back from them.
        StationLoaderHelper.setStationLoaded(app);
        OneSignal.sendTags(new JSONObject("{\"weather\":0,\"events\":\"x\",\"guests\":2}"));
        factory.addModule("OneSignal");
        factory.getModule("OneSignal").initialize(app);
        List<String> tags = tags();
        assertEquals(6, tags.size());
        // Numeric 0 and 2 both read as false, and the list drops to six entries.
        assertTrue(tags.containsAll(List.of("breaking_news=true", "weather=false", "guests=false")));
    }
}
