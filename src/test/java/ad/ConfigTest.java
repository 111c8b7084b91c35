/*
 * Checks two lookups of the ad Config after Config.init loads the test application's config: texts
 * chosen by language, and ad entries resolved per module. Both tests read the live objects that
 * getJSONObject returns. The text test changes one of them and restores it in a finally block, so
 * later tests see the original.
 */
package ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ad.def.AdInfo;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void textsFollowTheDeviceLanguageElseTheDefaultElseNull() throws Exception {
        Config.init(RuntimeEnvironment.getApplication());
        JSONObject texts = Config.getJSONObject("lang");
        // Adds a French table with a single key, so the three asserts below cover a key that is
        // found, a fallback to "default", and a key found nowhere.
        texts.put("fr", new JSONObject().put("welcome_go_it", "Compris"));
        Locale locale = Locale.getDefault();
        try {
            // Config.lang picks its table from the default locale's language; the finally block
            // restores the locale for the other tests.
            Locale.setDefault(Locale.FRENCH);
            assertEquals("Compris", Config.lang("welcome_go_it"));
            assertEquals(texts.getJSONObject("default").getString("dialog_title"), Config.lang("dialog_title"));
            assertNull(Config.lang("no_such_text"));
        } finally {
            Locale.setDefault(locale);
            texts.remove("fr");
        }
    }

    @Test
    public void moduleAdsResolveToThePlatformsAdsOrToNull() {
        Config.init(RuntimeEnvironment.getApplication());
        // Index 1 of the splash module resolves, through its platform and ad name, to that
        // platform's reward entry. Index 2 lies past the end of the module's list and gives null.
        AdInfo reward = Config.getModuleAdInfo("splash", 1);
        assertEquals("reward facebook splash_reward facebook-reward-splash",
                reward.type + " " + reward.platform + " " + reward.platformAdName + " " + reward.platformAdId);
        assertEquals("interstitial", Config.getModuleAdInfo("mob", "welcome_interstitial").type);
        assertNull(Config.getModuleAdInfo("splash", 2));
        assertNull(Config.getModuleAdInfo("mob", "no_such_ad"));
        assertNull(Config.getModuleAdInfo("no_such_module", 0));
        assertNull(Config.getPlatformAdInfo("admob", "no_such_ad"));
    }
}
