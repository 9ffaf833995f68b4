package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.SliderOrCurrentMasterBroadcastReceiverTest;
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
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    /**
     * Assumes every child of menu_items is a TextView; any other child would fail the cast.
     */
    private List<String> menuItems() {
        ViewGroup items = activity.findViewById(R.id.menu_items);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            names.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the latest message logged under the FlurryModule tag; with no such log, the index of
     * -1 throws.
     */
    private static String lastFlurryLog() {
        List<ShadowLog.LogItem> flurry = ShadowLog.getLogsForTag("FlurryModule");
        return flurry.get(flurry.size() - 1).msg;
    }

    /**
     * Robolectric's bitmap description records where the bitmap came from, so images can be
     * compared without pixel data.
     */
    private static String description(ImageView view) {
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
    }

    /** Lets the bottom bar's loader thread deliver the button's image, for up to two seconds. */
    private static void awaitImage(ImageView view) throws InterruptedException {
        // Each round idles the main looper so an image posted from the loader thread gets applied.
        // The loop stops as soon as a drawable appears and does not fail on timeout, so the
        // callers check the result.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void touch(View view, int action) {
        // The event has zero times, zero coordinates and no meta state; only the action matters to
        // the button.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static void animate() {
        // Moves the main looper clock ahead by 500 ms so menu slide animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void launcherBuildsMenuAndBottomBarWithoutSignInItems() {
        // While the activity is alive the flag is true. The menu has no sign-in items, the bar has
        // two buttons, and the newest comScore client carries cs_ucfr set to "1".
        assertTrue(MainActivity.mainActivityRunning);
        assertEquals(List.of("Media", "News", "Sponsor"), menuItems());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.bottom_bar)).getAdapter().getItemCount());
        List<PublisherConfiguration> clients = Analytics.getConfiguration().getClients();
        assertEquals("1", clients.get(clients.size() - 1).getPersistentLabels().get("cs_ucfr"));

        // After destroy, the flag is cleared and a menu click broadcast starts nothing, which
        // shows the receiver is gone.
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
        // Opening shows the menu and hides the banners. Closing shows the banners at once but
        // hides the menu only after the animation.
        menuButton.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, banners.getVisibility());
        menuButton.performClick();
        assertEquals(View.VISIBLE, banners.getVisibility());
        animate();
        assertEquals(View.GONE, menu.getVisibility());

        menuButton.performClick();
        animate();
        // A translation of 0 after the animation means the menu is fully slid in.
        assertEquals(0f, menu.getTranslationX(), 0f);
        // The first back press closes the open menu without finishing the activity; the second
        // back press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        animate();
        assertEquals(View.GONE, menu.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        TextView media = (TextView) ((ViewGroup) activity.findViewById(R.id.menu_items)).getChildAt(0);
        assertEquals(Color.WHITE, media.getCurrentTextColor());
        // Clicking Media logs menu_media and opens MediaActivity with both upload URLs and the
        // station id.
        media.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Send event: menu_media", lastFlurryLog());
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8787/media", screen.getStringExtra(MediaActivity.IMAGE_UPLOAD_URL));
        assertEquals("http://127.0.0.1:8787/media", screen.getStringExtra(MediaActivity.VIDEO_UPLOAD_URL));
        assertEquals("42", screen.getStringExtra(MediaActivity.STATION_ID));
    }

    /**
     * Puts a StationProfile holding only the given menuType (or no profile for null) into
     * DataManager's private field, then rebuilds the menu and returns the controller that
     * setupView chose.
     */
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
        // 0 gives OldMenuBuilder, 1 and 2 give CommonMainMenuBuilder, 4 or no profile gives
        // MenuWithDrawer, and 7 and 10 give a class named ControllerStub, checked by simple name.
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
        ImageView news = bar.getChildAt(1).findViewById(R.id.bottom_bar_image_view);
        assertTrue(bar.getMeasuredWidth() > 0);
        // The two buttons split the measured width; with integer division, a bar 1081 pixels wide
        // gives each button 540.
        assertEquals(bar.getMeasuredWidth() / 2, bar.getChildAt(0).getLayoutParams().width);
        awaitImage(news);
        String normal = description(news);
        // Touching down swaps the image for the decoded news_focus.png asset, and lifting the
        // finger restores the normal image.
        byte[] focus = activity.getAssets().open("menu/news_focus.png").readAllBytes();
        touch(news, MotionEvent.ACTION_DOWN);
        assertEquals(shadowOf(BitmapFactory.decodeByteArray(focus, 0, focus.length)).getDescription(), description(news));
        touch(news, MotionEvent.ACTION_UP);
        assertEquals(normal, description(news));

        // Idling runs the click: it logs menu_news and opens WebInfoActivity with the news URL and
        // title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Send event: menu_news", lastFlurryLog());
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebInfoActivity.class.getName(), web.getComponent().getClassName());
        SliderOrCurrentMasterBroadcastReceiverTest.assertPage("http://127.0.0.1:8787/news", "News", WebInfoActivity.class, web);
    }

    @Test
    public void bottomBarButtonBoundWhileDetachedShowsItsImageOnceAttached() throws Exception {
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.bottom_bar)).getAdapter();
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
        // Binds while the view is detached and waits 300 ms so the loader can finish first; the
        // image must still appear once the view is attached to the window.
        adapter.bindViewHolder(holder, 1);
        Thread.sleep(300);

        parent.addView(holder.itemView);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(parent);
        ImageView news = holder.itemView.findViewById(R.id.bottom_bar_image_view);
        awaitImage(news);
        assertNotNull(news.getDrawable());
    }
}
