/*
 * Drives HomeActivity and ApplistActivity under Robolectric and checks what the screens show, what
 * is launched and what ends up stored: the app lists, the picker round trip, the navigation
 * drawer, the rating prompt and the ads. Each test builds fresh activities through home(). Data
 * written through AppStore persists between builds within a test, which lets one test move from a
 * first launch to a later one. Timed prompts and posted ad callbacks run only when idle() advances
 * the main looper, so each assertion depends on where it sits relative to those idle calls.
 */
package com.galdalio.inonenew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import ad.Config;
import ad.activity.SplashActivity;

import com.galdalio.inonenew.Device;
import com.galdalio.inonenew.R;
import com.galdalio.inonenew.Screen;
import com.galdalio.inonenew.database.AppStore;
import com.galdalio.inonenew.model.AppInfo;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * A key-down back event, passed straight to onKeyDown or sent through dispatchKeyEvent.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views exist and its start-up work has run; every call gives a new instance.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static List<String> texts(Activity activity, int id) {
        return Screen.texts(activity.findViewById(id));
    }

    /**
     * performItemClick needs the item's own row view and its position, so this climbs from the
     * view showing the name up to the child whose parent is the AdapterView.
     */
    private static void tap(Activity activity, int grid, String name) {
        View item = Screen.find(activity.findViewById(grid), name);
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> view = (AdapterView<?>) item.getParent();
        view.performItemClick(item, view.getPositionForView(item), 0);
    }

    /**
     * Uses its own AppStore on the application context, so every call returns the list stored at
     * that moment as a JSON array string, whichever activity wrote it.
     */
    private static String storedApps() {
        AppStore store = new AppStore();
        store.init(RuntimeEnvironment.getApplication());
        return store.getAppsJson();
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; idle(0) runs only
     * what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void importsTheAppsOnceAndListsTheInstalledOnesElseTheDefaultOnes() throws Exception {
        HomeActivity home = home();
        assertEquals(Arrays.asList("Calculator", "Calendar", "Camera"), texts(home, R.id.lvHome));
        AppStore store = new AppStore();
        store.init(home);
        // Written through a separate store, so the next home() can only see it by reading storage.
        store.setShown("Camera", 1);

        Device.install("com.android.deskclock");
        home = home();
        assertEquals(Arrays.asList("Clock"), texts(home, R.id.lvHome));
        assertEquals(Arrays.asList("Calculator", "Calendar", "Camera", "More"), texts(home, R.id.gvHome));
        // The count stays the same on this second launch, which shows the apps were not imported
        // again.
        assertEquals(7, new org.json.JSONArray(storedApps()).length());

        tap(home, R.id.lvHome, "Clock");
        // getNextStartedActivity removes the intent from the queue, so later checks in the test
        // see only newer launches.
        assertEquals("com.android.deskclock.Main", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The most recently launched app comes first.
        assertTrue(storedApps().startsWith("[{\"name\":\"Clock\""));
    }

    @Test
    public void theGridLaunchesTickedAppsAndItsNullEntryOpensThePickerWhoseTicksComeBack() throws Exception {
        Device.install("com.android.calculator2");
        HomeActivity home = home();
        tap(home, R.id.gvHome, "Calculator");
        assertEquals("com.android.calculator2.Main", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The More entry opens the picker for result with request code 11, and the same code comes
        // back as the result code below.
        tap(home, R.id.gvHome, "More");
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(11, picker.requestCode);
        assertEquals(ApplistActivity.class.getName(), picker.intent.getComponent().getClassName());

        // Built with the very intent home sent, so the picker starts as home asked it to.
        ActivityController<ApplistActivity> controller = Robolectric.buildActivity(ApplistActivity.class, picker.intent).setup();
        ApplistActivity applist = controller.get();
        assertEquals(Arrays.asList("Calculator", "Calendar", "Camera", "Clock", "Contacts", "Gallery", "More"),
                texts(applist, R.id.gvApplist));
        // Each tap flips the app's tick: Camera goes to shown 1 and Calculator, ticked before, to
        // shown 0. The contains checks below read these from storage while the picker is still
        // open.
        tap(applist, R.id.gvApplist, "Camera");
        tap(applist, R.id.gvApplist, "Calculator");
        View camera = (View) Screen.find(applist.findViewById(R.id.gvApplist), "Camera").getParent();
        assertTrue(((CheckBox) camera.findViewById(R.id.cbShown)).isChecked());
        assertTrue(storedApps().contains("{\"name\":\"Camera\",\"package\":\"com.android.camera2\",\"shown\":1}"));
        assertTrue(storedApps().contains("{\"name\":\"Calculator\",\"package\":\"com.android.calculator2\",\"shown\":0}"));

        applist.findViewById(R.id.ivExit).performClick();
        assertTrue(applist.isFinishing());
        assertEquals(11, shadowOf(applist).getResultCode());
        // Robolectric does not route results between activities by itself, so the picker's result
        // intent is handed to home by hand.
        shadowOf(home).receiveResult(picker.intent, 11, shadowOf(applist).getResultIntent());
        idle(100);
        // After the round trip Calculator has left the grid and Camera has joined it, with More
        // still last.
        assertEquals(Arrays.asList("Calendar", "Camera", "More"), texts(home, R.id.gvHome));

        // Back hands the ticks back too.
        applist = Robolectric.buildActivity(ApplistActivity.class, picker.intent).setup().get();
        // onKeyDown returns true, so back is consumed, and the picker still sets a result with the
        // same list.
        assertTrue(applist.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        ArrayList<AppInfo> shown = shadowOf(applist).getResultIntent().getParcelableArrayListExtra("show_list");
        assertEquals(3, shown.size());
        assertEquals("com.android.camera2", shown.get(1).getPackageName());
    }

    @Test
    public void theDrawerTogglesTheNotificationOpensThePickerAndShowsTheRating() {
        HomeActivity home = home();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // One notification exists right after start-up, and its content intent opens
        // SplashActivity.
        assertEquals(1, shown.size());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        MenuItem notified = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_notified);
        // Each selection flips the notification, and the item's title then names the action the
        // next selection will take.
        home.onNavigationItemSelected(notified);
        assertEquals("Open-Notification", notified.getTitle().toString());
        assertEquals(0, shadowOf(notifications).size());
        home.onNavigationItemSelected(notified);
        assertEquals("Close-Notification", notified.getTitle().toString());
        assertEquals(1, shadowOf(notifications).size());

        home.onNavigationItemSelected(new RoboMenuItem(R.id.app_list));
        assertEquals(ApplistActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onNavigationItemSelected(new RoboMenuItem(R.id.rate_us));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llGrade).getVisibility());

        // Back with the drawer open closes the drawer, not the app.
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once, before back is sent.
        drawer.openDrawer(GravityCompat.START, false);
        // Android acts on back at key up, so both halves are sent.
        home.dispatchKeyEvent(BACK);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
        drawer.computeScroll(); // the frame that ends its closing slide
        // Runs whatever the final slide frame posted before the drawer state is read.
        idle(0);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
    }

    @Test
    public void theRatingPromptComesAfterThreeSecondsUntilRatedAboveThree() throws Exception {
        HomeActivity home = home();
        View grade = home.findViewById(R.id.llGrade);
        assertEquals(View.GONE, grade.getVisibility());
        // The prompt stays hidden at start-up and appears once 3000 ms of looper time have passed.
        idle(3000);
        assertEquals(View.VISIBLE, grade.getVisibility());
        home.findViewById(R.id.tvExit).performClick();
        assertEquals(View.GONE, grade.getVisibility());

        home = home();
        idle(3000);
        ((RatingBar) home.findViewById(R.id.rating_bar)).setRating(3);
        home.findViewById(R.id.btToPlay).performClick();
        assertEquals(home.getString(R.string.thanks_rate), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.llGrade).getVisibility());

        Device.handle("market");
        home = home();
        idle(3000);
        ((RatingBar) home.findViewById(R.id.rating_bar)).setRating(4);
        home.findViewById(R.id.btToPlay).performClick();
        assertEquals("market://details?id=com.galdalio.inonenew", shadowOf(home).getNextStartedActivity().getDataString());
        // After a rating of 4 opened the market page, a new launch no longer shows the prompt even
        // after 3000 ms.
        home = home();
        idle(3000);
        assertEquals(View.GONE, home.findViewById(R.id.llGrade).getVisibility());
    }

    @Test
    public void showsTheHomeAdsOnRequestOnReturnFromAnAppAndOnLeaving() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        FrameLayout banner = home.findViewById(R.id.flHome);
        assertEquals("admob-banner-home", ((AdView) banner.getChildAt(0)).getAdUnitId());

        // A shown stand-in ad reports its close on the main looper.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        // Tasks are still pending after the settings item is chosen.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle(100);
        // Returning to home by itself leaves no task pending.
        controller.pause().stop().restart().start().resume();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // Returning after launching an app from the list does leave a task pending.
        tap(home, R.id.lvHome, "Camera");
        controller.pause().stop().restart().start().resume();
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle(100);

        // Back is consumed but the activity finishes only after the pending task runs during
        // idle(100).
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertFalse(home.isFinishing());
        idle(100);
        assertTrue(home.isFinishing());

        // getJSONObject hands back the object itself, so removing the interstitial entry changes
        // the config that home() reads; without it, back finishes at once.
        JSONObject mob = Config.getJSONObject("mob");
        Object ad = mob.remove("interstitial");
        try {
            home = home();
            home.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
            assertTrue(home.isFinishing());
        } finally {
            // Puts the entry back even when an assertion fails, so later tests see the original
            // config.
            mob.put("interstitial", ad);
        }
    }
}
