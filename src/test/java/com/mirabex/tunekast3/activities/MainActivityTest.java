package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.ui.MenuController;
import com.mirabex.tunekast3.ui.utils.CommonMainMenuBuilder;
import com.mirabex.tunekast3.ui.utils.MenuWithDrawer;
import com.mirabex.tunekast3.ui.utils.OldMenuBuilder;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final List<Intent> clicks = new ArrayList<>();

    private void listenForClicks() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clicks.add(intent);
            }
        }, new IntentFilter(MenuController.ACTION_MENU_ITEM_CLICKED));
    }

    private List<String> menuItems() {
        ViewGroup items = activity.findViewById(R.id.menu_items);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            names.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void launcherBuildsMenuAndBottomBarWithoutSignInItems() {
        assertTrue(MainActivity.mainActivityRunning);
        assertEquals(List.of("Media", "News", "Sponsor"), menuItems());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.bottom_bar)).getAdapter().getItemCount());
        List<PublisherConfiguration> clients = Analytics.getConfiguration().getClients();
        assertEquals("1", clients.get(clients.size() - 1).getPersistentLabels().get("cs_ucfr"));

        controller.pause().stop().destroy();
        assertFalse(MainActivity.mainActivityRunning);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MenuController.ACTION_MENU_ITEM_CLICKED)
                .putExtra(MenuController.EXTRAS_MENU_ITEM, "Media"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuOpensClosesAndItsItemsOpenTheirScreens() {
        View menu = activity.findViewById(R.id.menu_container);
        View banners = activity.findViewById(R.id.banners);
        View menuButton = activity.findViewById(R.id.menu_button);
        menuButton.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, banners.getVisibility());
        menuButton.performClick();
        assertEquals(View.VISIBLE, banners.getVisibility());
        animate();
        assertEquals(View.GONE, menu.getVisibility());

        menuButton.performClick();
        animate();
        assertEquals(0f, menu.getTranslationX(), 0f);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        animate();
        assertEquals(View.GONE, menu.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        listenForClicks();
        ((ViewGroup) activity.findViewById(R.id.menu_items)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("menu_media", clicks.get(0).getStringExtra(MenuController.EXTRA_ANALYTIC_EVENT));
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), media.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8787/media", media.getStringExtra(MediaActivity.IMAGE_UPLOAD_URL));
        assertEquals("http://127.0.0.1:8787/media", media.getStringExtra(MediaActivity.VIDEO_UPLOAD_URL));
        assertEquals("42", media.getStringExtra(MediaActivity.STATION_ID));
    }

    private MenuController.Controller builderFor(Integer menuType) throws Exception {
        DataManager dataManager = RoboGuice.getInjector(activity).getInstance(DataManager.class);
        Field profile = DataManager.class.getDeclaredField("stationProfile");
        profile.setAccessible(true);
        profile.set(dataManager, menuType == null ? null
                : new ParserFactory().getParser(StationProfile.class).parse("{\"menuType\":" + menuType + "}"));
        MenuController menuController = RoboGuice.getInjector(activity).getInstance(MenuController.class);
        menuController.setActivity(activity);
        menuController.setNavigationControl(dataManager.getNavigationControl());
        menuController.setupView();
        return menuController.getController();
    }

    @Test
    public void menuTypePicksTheBuilder() throws Exception {
        assertEquals(OldMenuBuilder.class, builderFor(0).getClass());
        assertEquals(CommonMainMenuBuilder.class, builderFor(1).getClass());
        assertEquals(CommonMainMenuBuilder.class, builderFor(2).getClass());
        assertEquals(MenuWithDrawer.class, builderFor(4).getClass());
        assertEquals(MenuWithDrawer.class, builderFor(null).getClass());
        assertEquals("ControllerStub", builderFor(10).getClass().getSimpleName());
        assertEquals("ControllerStub", builderFor(7).getClass().getSimpleName());
    }

    @Test
    public void bottomBarButtonsShareTheWidthShowImagesAndOpenTheirScreens() throws Exception {
        RecyclerView bar = activity.findViewById(R.id.bottom_bar);
        ImageView first = bar.getChildAt(0).findViewById(R.id.bottom_bar_image_view);
        assertTrue(bar.getMeasuredWidth() > 0);
        assertEquals(bar.getMeasuredWidth() / 2, bar.getChildAt(0).getLayoutParams().width);
        for (int i = 0; i < 100 && first.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(first.getDrawable());

        listenForClicks();
        ((View) bar.getChildAt(1).findViewById(R.id.bottom_bar_image_view)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("News", clicks.get(0).getStringExtra(MenuController.EXTRAS_MENU_ITEM));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebInfoActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8787/news", web.getStringExtra("content_url"));
    }
}
