/*
 * Tests SplashActivity's routes under Robolectric. It asks for privacy consent first, then plays
 * its splash ads in turn, then goes to the welcome screen while that screen's count allows, and
 * otherwise to the app list. Once the splash count reaches its cap, it goes to the home activity
 * instead. The counters live in Config's local settings, so a test picks a route by calling
 * setLocalCfg before building the activity and reads the result back with getLocalInt.
 */
package ad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import ad.Config;

import com.galdalio.inonenew.Screen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Config.init(RuntimeEnvironment.getApplication());
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so a test can tell "no start" apart from a start
        // of the wrong activity.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static SplashActivity acceptedSplash() {
        // Marks privacy as accepted, so the splash skips PrivacyActivity and goes on to its ads.
        Config.setLocalCfg("privacy", 1);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void playsEverySplashAdThenWelcomeWhileItsCountAllows() {
        SplashActivity splash = acceptedSplash();
        // Back is consumed, returning true, and after the looper runs it leads to welcome. Both
        // counters go from 0 to 1 on this first pass.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        assertEquals(1, Config.getLocalInt("wel_times", 0));
        assertEquals(1, Config.getLocalInt("splash.showTimes", 0));

        // With wel_times at 2, the welcome screen is not shown again and the splash moves on to
        // the app list.
        Config.setLocalCfg("wel_times", 2);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppListActivity.class.getName(), next(splash));
    }

    @Test
    public void aFailingSplashAdMovesOnToTheNext() throws Exception {
        // Emptying the id of the first admob interstitial makes that splash ad fail; the splash
        // must still reach welcome. The id is put back in finally because the config object is
        // shared.
        JSONObject ad = Config.getJSONObject("ads").getJSONObject("admob").getJSONArray("interstitial").getJSONObject(0);
        String id = ad.getString("id");
        ad.put("id", "");
        try {
            SplashActivity splash = acceptedSplash();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(WelcomeActivity.class.getName(), next(splash));
        } finally {
            ad.put("id", id);
        }
    }

    @Test
    public void aReturningUserAtTheCapGoesHome() {
        // A splash.showTimes of 3 is the cap. The splash starts home and finishes without the
        // looper being idled, so this route is decided during setup.
        Config.setLocalCfg("splash.showTimes", 3);
        SplashActivity splash = acceptedSplash();
        assertEquals("com.galdalio.inonenew.activity.HomeActivity", next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void privacyIsAskedOnceAndAcceptGoesOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With privacy unset, the splash starts PrivacyActivity for a result instead of showing
        // ads.
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PrivacyActivity.class.getName(), asked.intent.getComponent().getClassName());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, asked.intent).setup().get();
        assertTrue(Screen.texts(privacy.getWindow().getDecorView()).contains(Config.lang("privacy")));
        Screen.find(privacy.getWindow().getDecorView(), "Accept").performClick();
        assertTrue(privacy.isFinishing());
        // Delivers the privacy activity's result code by hand, as the system would once that
        // activity finishes.
        shadowOf(splash).receiveResult(asked.intent, shadowOf(privacy).getResultCode(), null);
        // Accepting stores privacy as 1, so later launches skip the dialog.
        assertEquals(1, Config.getLocalInt("privacy", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeActivity.class.getName(), next(splash));
    }

    @Test
    public void declineClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, asked.intent).setup().get();
        Screen.find(privacy.getWindow().getDecorView(), "Decline").performClick();
        shadowOf(splash).receiveResult(asked.intent, shadowOf(privacy).getResultCode(), null);
        assertTrue(splash.isFinishing());
        // Declining leaves privacy at 0, so the question is asked again on the next launch.
        assertEquals(0, Config.getLocalInt("privacy", 0));
    }
}
