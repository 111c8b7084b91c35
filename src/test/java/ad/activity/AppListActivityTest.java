/*
 * Drives AppListActivity under Robolectric against a local HTTPS PromotionServer that runs once
 * for the whole class. The tests cover which apps are listed, what a tap opens, the offline toast,
 * and the exits through the interstitial to the home activity. setUp reinitialises Config and
 * clears the static sApplistjson, so each open() triggers a fresh download. Device adds apps and
 * link handlers to the shadow package manager, and Screen finds views by their text.
 */
package ad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import ad.Config;

import com.galdalio.inonenew.Device;
import com.galdalio.inonenew.Screen;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import promotion.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private static HttpsServer server;
    private AppListActivity list;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PromotionServer.start(PromotionServer.PORT, PromotionServer.DIR);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        Config.init(RuntimeEnvironment.getApplication());
        // The activity keeps the downloaded list in this static field across instances; clearing
        // it forces a new download and lets open() see when that download lands.
        AppListActivity.sApplistjson = null;
    }

    private View root() {
        return list.getWindow().getDecorView();
    }

    /** Opens the list and waits for its download, or lets its two checks pass without one. */
    private void open() throws InterruptedException {
        list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // The download runs on another thread, so real time is waited here: 100 rounds of 50 ms
        // give it up to 5 s. When the server is down, the field stays null and the loop just runs
        // out.
        for (int i = 0; i < 100 && AppListActivity.sApplistjson == null; i++) {
            Thread.sleep(50);
        }
        // Advances the main looper by 2.1 s of simulated time; the activity's delayed checks run
        // only when the looper is advanced this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    private void tap(String title) {
        // If the title is not on screen, find returns null and the loop below throws.
        View item = Screen.find(root(), title);
        // Climbs to the grid's direct child, because performItemClick needs the item view and its
        // position in the adapter.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
    }

    private ImageView icon(String title) {
        // Takes the second child of the title's parent view as the icon, so it depends on the item
        // layout placing the image there.
        return (ImageView) ((ViewGroup) Screen.find(root(), title).getParent()).getChildAt(1);
    }

    private Intent next() {
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void listsTheServersAppsThatAreNotInstalledWithTheirIcons() throws Exception {
        // An app installed before the list opens must be left out of the list.
        Device.install("com.example.weather");
        open();
        List<String> texts = Screen.texts(root());
        assertTrue(texts.containsAll(Arrays.asList("Puzzle Quest", "Quick Notes", "Music Box", "Fast Browser")));
        assertFalse(texts.contains("Weather Now"));
        // Icons load in the background, so this waits up to 5 s for the 64 px server bitmap to
        // replace the placeholder, idling the looper each round so the posted result is applied.
        for (int i = 0; i < 100 && ((BitmapDrawable) icon("Music Box").getDrawable()).getBitmap().getWidth() != 64; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server's icons are 64 px; the loading image is 96 px.
        assertEquals(64, ((BitmapDrawable) icon("Music Box").getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aTapOpensTheAppElseItsMarketElseItsWebPageElseSaysSo() throws Exception {
        open();
        tap("Puzzle Quest");
        // With nothing able to open the app, its market page or a web page, the activity only
        // shows a toast.
        assertEquals("没浏览器,没市场", ShadowToast.getTextOfLatestToast());
        // Each step adds one more capability. An https viewer alone yields the web page, a market
        // handler added next makes the market link win, and installing the app itself beats both.
        Device.handle("https");
        tap("Puzzle Quest");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzle", next().getDataString());
        Device.handle("market");
        tap("Puzzle Quest");
        assertEquals("market://details?id=com.example.puzzle", next().getDataString());
        Device.install("com.example.puzzle");
        tap("Puzzle Quest");
        // Device.install gave the package a launcher activity named after it, so that Main
        // activity is what starts.
        assertEquals("com.example.puzzle.Main", next().getComponent().getClassName());
        // Installed since the list was built, with no launcher activity: nothing to start.
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        // installPackage adds the package with no activities at all, so it has no launch intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
        tap("Quick Notes");
        assertNull(next());
    }

    @Test
    public void saysToCheckTheNetworkWhenTheServerDoesNotAnswerAndFillsTheGridWhenDataLandsLate() throws Exception {
        // The server is static and shared by the class, so it is restarted in finally for the
        // tests that follow.
        server.stop(0);
        try {
            open();
            assertEquals("Please check your network", ShadowToast.getTextOfLatestToast());
            // Sets the field by hand, as a late download would, then idles 2.1 s so the activity's
            // delayed check finds the data and fills the grid.
            AppListActivity.sApplistjson = new String(Files.readAllBytes(PromotionServer.DIR.resolve("apps.json")), "UTF-8");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            assertTrue(Screen.texts(root()).contains("Puzzle Quest"));
        } finally {
            startServer();
        }
    }

    @Test
    public void startAndBackLeaveThroughTheInterstitialToHome() throws Exception {
        open();
        // Walks the layout to the start button: the content's first child, then its first child as
        // the top bar, then the first child of the bar's second child.
        ViewGroup top = (ViewGroup) ((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((ViewGroup) top.getChildAt(1)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Config.getHomeActivity(), next().getComponent().getClassName());
        // Leaving through the start button also finishes the list activity.
        assertTrue(list.isFinishing());

        open();
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Config.getHomeActivity(), next().getComponent().getClassName());

        // Removing the entry shows that without an interstitial, back still goes straight to home;
        // the original object is put back in finally.
        JSONObject mob = Config.getJSONObject("mob");
        Object ad = mob.remove("welcome_interstitial");
        try {
            open();
            list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(Config.getHomeActivity(), next().getComponent().getClassName());
            // An entry that is not an interstitial is no interstitial either.
            mob.put("welcome_interstitial", new JSONObject().put("platform", "admob").put("name", "splash_reward"));
            open();
            list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(Config.getHomeActivity(), next().getComponent().getClassName());
        } finally {
            mob.put("welcome_interstitial", ad);
        }
    }
}
