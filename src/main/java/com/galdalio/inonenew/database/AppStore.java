/*
 * Stores the home screen's apps in one SQLite table, opened through a single helper shared by
 * every instance. init must run before any other method. Every instance call goes to the static
 * helper, so any instance sees the same data. Names are unique: inserting an existing name
 * replaces that row, and setShown and updateUseTime find rows by name. Queries come back as a JSON
 * array string of name, package and shown, ordered by last launch.
 */
package com.galdalio.inonenew.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdalio.inonenew.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The apps of the home screen in SQLite: name, package, whether the home grid shows it, and when
 * it was last launched. Lists are handed out as JSON, which JsonUtils.parseApps reads.
 */
public class AppStore {
    private static final String TABLE = "apps";
    /** One open database for the application, whichever screen asks. */
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    public void init(Context context) {
        Context app = context.getApplicationContext();
        // The helper is rebuilt only when a different application context arrives. Repeated init
        // calls from several screens keep the one open database.
        if (helper != null && helperContext == app) {
            return;
        }
        helperContext = app;
        helper = new SQLiteOpenHelper(app, "appstore.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // name is UNIQUE, which is what makes insert's conflict replace act on an app
                // already stored. use_time starts at 0, so apps never launched sort after launched
                // ones.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "name TEXT UNIQUE NOT NULL, package TEXT NOT NULL, "
                        + "shown INTEGER NOT NULL DEFAULT 0, use_time INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void insert(AppInfo app) {
        ContentValues values = new ContentValues();
        values.put("name", app.getName());
        values.put("package", app.getPackageName());
        values.put("shown", app.getSelected());
        // On a name clash the old row is deleted and a new one inserted. The row gets a new _id,
        // and its use_time returns to 0 because the values do not set it.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Every app, the most recently launched first, then in the order they were stored. */
    public String getAppsJson() {
        return query(null);
    }

    /** The apps that the home grid shows, or null while there is none. */
    public String getShownAppsJson() {
        String json = query("shown = 1");
        // query always yields at least an empty array, so "[]" marks that no app is shown.
        return "[]".equals(json) ? null : json;
    }

    public void setShown(String name, int shown) {
        ContentValues values = new ContentValues();
        values.put("shown", shown);
        helper.getWritableDatabase().update(TABLE, values, "name = ?", new String[]{name});
    }

    public void updateUseTime(String name) {
        ContentValues values = new ContentValues();
        // The wall clock in milliseconds is the launch time that query sorts by.
        values.put("use_time", System.currentTimeMillis());
        helper.getWritableDatabase().update(TABLE, values, "name = ?", new String[]{name});
    }

    private String query(String selection) {
        JSONArray array = new JSONArray();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"name", "package", "shown"},
                selection, null, null, null, "use_time DESC, _id")) {
            while (cursor.moveToNext()) {
                array.put(new JSONObject().put("name", cursor.getString(0))
                        .put("package", cursor.getString(1)).put("shown", cursor.getInt(2)));
            }
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked; the keys here are fixed
            // strings.
            throw new IllegalStateException(e);
        }
        return array.toString();
    }
}
