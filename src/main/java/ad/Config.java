/*
 * Reads the SDK's JSON config from the assets once and answers lookups into it: top-level values,
 * texts for the device language, and ad references that a module names by platform and name. Those
 * references resolve to the platform's ad id and type. init must run before any other method,
 * because every getter reads the static config and the local int settings use the stored
 * application context. The local ints live in a private SharedPreferences file apart from the
 * asset, so they are the only values here that change and persist.
 */
package ad;

import ad.def.AdInfo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK config, read once from the asset nio/config.json, and the local counters kept in
 * SharedPreferences.
 */
public class Config {
    private static final String PREFS = "ad_config";

    private static Context    context;
    private static JSONObject config;

    /**
     * Keeps the application context for the local settings and reads the config on the first call.
     */
    public static void init(Context ctx)
    {
        // The application context is kept rather than the caller's, so the static field does not
        // hold an activity alive. It is replaced on every call, but the config is parsed only on
        // the first.
        context = ctx.getApplicationContext();
        if (config != null)
            return;
        try {
            config = new JSONObject(Util.readAsset(context, getSdkFilePath("config.json")));
        } catch (Exception e) {
            // A missing or malformed asset stops startup here. Otherwise every getter would fail
            // later on a null config.
            throw new IllegalStateException("Cannot read " + getSdkFilePath("config.json"), e);
        }
    }

    public static String getSdkFilePath(String name)
    {
        return "nio/" + name;
    }

    public static JSONObject getJSONObject(String name)
    {
        return config.optJSONObject(name);
    }

    public static boolean getBoolean(String name)
    {
        return config.optBoolean(name);
    }

    public static String getHost()
    {
        return config.optString("host");
    }

    public static String getHomeActivity()
    {
        return config.optString("home_activity");
    }

    /**
     * The text of that key for the device language, else the default one; null when neither has
     * it.
     */
    public static String lang(String key)
    {
        final JSONObject texts = config.optJSONObject("lang");

        if (texts == null)
            return null;
        // The device language is tried before the default section. For a device set to French,
        // lang.fr.privacy is taken before lang.default.privacy. A key present in the language
        // section wins even when its value is empty, because has() checks presence only.
        for (String section : new String[]{Locale.getDefault().getLanguage(), "default"}) {
            final JSONObject json = texts.optJSONObject(section);
            if (json != null && json.has(key))
                return json.optString(key);
        }
        return null;
    }

    public static int getLocalInt(String key, int def)
    {
        return prefs().getInt(key, def);
    }

    public static void setLocalCfg(String key, int value)
    {
        prefs().edit().putInt(key, value).apply();
    }

    private static SharedPreferences prefs()
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Looks the name up among every ad type of the platform, as in ads.admob.interstitial[*].name.
     */
    public static AdInfo getPlatformAdInfo(String platform, String name)
    {
        final JSONObject ads = config.optJSONObject("ads").optJSONObject(platform);

        if (ads == null || name == null)
            return null;
        // Every type list under the platform is searched, and the first entry whose name matches
        // wins. The returned type is therefore the key of the list the ad was found in, and search
        // order follows the JSONObject's key iteration.
        for (Iterator<String> types = ads.keys(); types.hasNext(); ) {
            final String    type = types.next();
            final JSONArray list = ads.optJSONArray(type);
            for (int i = 0; list != null && i < list.length(); ++i) {
                final JSONObject ad = list.optJSONObject(i);
                // optString gives an empty string for an entry without a name, so such an entry
                // never matches a non-empty name.
                if (name.equals(ad.optString("name"))) {
                    final AdInfo info = new AdInfo();
                    info.type = type;
                    info.platform = platform;
                    info.platformAdName = name;
                    info.platformAdId = ad.optString("id");
                    return info;
                }
            }
        }
        return null;
    }

    /** The module's ad reference under that key, as mob.welcome_interstitial. */
    public static AdInfo getModuleAdInfo(String module, String key)
    {
        final JSONObject json = getJSONObject(module);
        // Both overloads read an object holding platform and name fields and pass it to resolve. A
        // module entry therefore points at an ad defined once under ads.
        return json == null ? null : resolve(json.optJSONObject(key));
    }

    /** The module's ad reference at that index of its list, as splash.ads[index]. */
    public static AdInfo getModuleAdInfo(String module, int index)
    {
        final JSONObject json = getJSONObject(module);
        final JSONArray  ads  = json == null ? null : json.optJSONArray("ads");
        return ads == null ? null : resolve(ads.optJSONObject(index));
    }

    private static AdInfo resolve(JSONObject ref)
    {
        // A reference without platform or name passes empty strings on, which find nothing unless
        // the config holds such empty keys.
        return ref == null ? null : getPlatformAdInfo(ref.optString("platform"), ref.optString("name"));
    }
}
