/*
 * Tests WelcomeActivity: its pages and their banners, the consent dialog on the last page, and the
 * interstitial that leads on to AppListActivity. consentDialog is the path shared by all tests. It
 * builds the activity, pages forward once by ">>" and once by back, checks each page's title and
 * banner ids, then taps the last page's button and returns the dialog it opened. Tests that change
 * the config put the original entries back in finally blocks, because Config holds them for later
 * tests.
 */
package ad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import ad.Config;

import com.galdalio.inonenew.Screen;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private WelcomeActivity welcome;

    @Before
    public void setUp() {
        Config.init(RuntimeEnvironment.getApplication());
    }

    private View root() {
        return welcome.getWindow().getDecorView();
    }

    /** The ad unit ids of the banners above and below the page. */
    private String banners() {
        // The content's first child holds the rows; the banner ad views are the first children of
        // rows 0 and 3.
        ViewGroup rows = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        return ((com.facebook.ads.AdView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getPlacementId() + " "
                + ((com.google.android.gms.ads.AdView) ((ViewGroup) rows.getChildAt(3)).getChildAt(0)).getAdUnitId();
    }

    /** Pages to the last one and opens the consent dialog. */
    private AlertDialog consentDialog() {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        List<String> page = Screen.texts(root());
        // Texts come in screen order, with the page title first and the forward button third.
        assertEquals("All your apps", page.get(0));
        assertEquals(">>", page.get(2));
        assertEquals("facebook-banner-1 admob-banner-welcome", banners());

        Screen.find(root(), ">>").performClick();
        assertEquals("Pick your favourites", Screen.texts(root()).get(0));
        assertEquals("facebook-banner-2 admob-banner-home", banners());
        // Back pages on too.
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Discover more", Screen.texts(root()).get(0));
        assertEquals("facebook-banner-3 admob-banner-welcome", banners());

        // The go-it button on the last page opens the consent dialog.
        Screen.find(root(), Config.lang("welcome_go_it")).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Screen.texts(dialog.getWindow().getDecorView()).contains(Config.lang("dialog_title")));
        return dialog;
    }

    private String next() {
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pagesThenConsentThenInterstitialThenAppList() {
        AlertDialog dialog = consentDialog();
        // The positive button accepts; once the looper runs, the interstitial path ends in
        // AppListActivity and welcome finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppListActivity.class.getName(), next());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void theLastPageOpensOneConsentDialog() throws Exception {
        AlertDialog dialog = consentDialog();
        // A second tap and a back press while the dialog is showing open no new dialog, as the
        // assertSame below checks.
        Screen.find(root(), Config.lang("welcome_go_it")).performClick();
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // 6.1 s lets the dialog's six-second timer fire. That timer starts the app list once, and
        // the null check that follows shows there is no second start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(AppListActivity.class.getName(), next());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // A single page is the last page.
        JSONObject config = Config.getJSONObject(WelcomeActivity.NAME);
        JSONArray pagers = config.getJSONArray("pagers");
        // With the pagers array cut to its first entry, the first page is also the last and must
        // already show the go-it button.
        config.put("pagers", new JSONArray().put(pagers.get(0)));
        try {
            welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Screen.find(root(), Config.lang("welcome_go_it")).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            config.put("pagers", pagers);
        }
    }

    @Test
    public void theConsentDialogClosesItselfAfterSixSeconds() {
        AlertDialog dialog = consentDialog();
        // At 5.9 s the dialog is still showing; another 0.2 s brings the total to 6.1 s, and by
        // then it has closed and moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        assertEquals(AppListActivity.class.getName(), next());
    }

    @Test
    public void anInterstitialThatFailsToLoadOrIsNoneStillLeadsToTheAppList() throws Exception {
        // Emptying the second admob interstitial's id makes its load fail; the flow must still
        // reach the app list.
        JSONObject ad = Config.getJSONObject("ads").getJSONObject("admob").getJSONArray("interstitial").getJSONObject(1);
        String id = ad.getString("id");
        ad.put("id", "");
        try {
            consentDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(AppListActivity.class.getName(), next());
        } finally {
            ad.put("id", id);
        }
        // An entry that is not an interstitial.
        JSONObject mob = Config.getJSONObject("mob");
        // The original entry is kept aside so finally can put it back.
        Object entry = mob.get("welcome_interstitial");
        mob.put("welcome_interstitial", new JSONObject().put("platform", "admob").put("name", "splash_reward"));
        try {
            consentDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(AppListActivity.class.getName(), next());
        } finally {
            mob.put("welcome_interstitial", entry);
        }
    }
}
