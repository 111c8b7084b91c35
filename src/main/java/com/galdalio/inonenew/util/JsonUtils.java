/*
 * Turns JSON text into AppInfo lists and reads the asset that holds that text. parseConfig takes
 * the "apps" array out of a whole config object, while the public parseApps takes a bare array.
 * Both hand the array to the private parseApps, which builds one AppInfo per element in array
 * order. Every read or parse failure is rethrown as an unchecked IllegalStateException, so a
 * caller gets a list or an exception, never null.
 */
package com.galdalio.inonenew.util;

import android.content.Context;

import com.galdalio.inonenew.model.AppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.Util;

/**
 * Reads the app entries of the asset config.json ({"default_count": n, "apps": [{"name",
 * "package", "shown"}]}) and the lists that AppStore hands out.
 */
public class JsonUtils {
    public static final String CONFIG = "config.json";

    /**
     * Wraps the checked IOException from Util.readAsset, so a missing or unreadable asset stops
     * the caller with the asset's name in the message.
     */
    public static String readAsset(Context context, String name) {
        try {
            return Util.readAsset(context, name);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read asset " + name, e);
        }
    }

    /**
     * The context is not used here; only the json string is parsed.
     */
    public static List<AppInfo> parseConfig(Context context, String json) {
        try {
            return parseApps(new JSONObject(json).getJSONArray("apps"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<AppInfo> parseApps(String json) {
        try {
            return parseApps(new JSONArray(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<AppInfo> parseApps(JSONArray array) throws JSONException {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.getJSONObject(i);
            // "name" and "package" are required, so an entry without either makes getString throw
            // and the whole list fails. "shown" goes through optInt, so an absent or non-numeric
            // value becomes 0.
            apps.add(new AppInfo(app.getString("name"), app.getString("package"), app.optInt("shown")));
        }
        return apps;
    }

    /** How many stored apps the home list shows when none of them is installed. */
    public static int getDefaultCount(Context context) {
        try {
            // Reads and parses the whole asset again on every call; a missing "default_count"
            // throws.
            return new JSONObject(readAsset(context, CONFIG)).getInt("default_count");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
