/*
 * Turns a package name into something the user sees: a started app, a store page, or a toast. It
 * also picks the installed apps from a list and gives each app an icon. Every method asks the
 * package manager again, so results follow installs and removals without caching.
 */
package com.galdalio.inonenew.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.galdalio.inonenew.R;
import com.galdalio.inonenew.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts apps, and tells which of them are installed.
 */
public class AppLauncher {

    /** Starts the app, else its market page, else its web store page, else says neither exists. */
    public static void launch(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // A null launch intent means the package is not installed or has no launcher activity, so
        // the store is tried instead.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // The same intent is reused with the web url when no market app can handle the first
            // one; the second resolveActivity then checks whether a browser can.
            if (intent.resolveActivity(pm) == null) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
            if (intent.resolveActivity(pm) == null) {
                Toast.makeText(context, "No browser, no market", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        context.startActivity(intent);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for the bare package info; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static ArrayList<AppInfo> filterInstalled(Context context, List<AppInfo> apps) {
        // A new list is returned in the input order, and the input list is left unchanged.
        ArrayList<AppInfo> installed = new ArrayList<>();
        for (AppInfo app : apps) {
            if (isInstalled(context, app.getPackageName())) {
                installed.add(app);
            }
        }
        return installed;
    }

    /** The installed app's own icon, else the placeholder. */
    public static Drawable getIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getResources().getDrawable(R.drawable.app_placeholder);
        }
    }
}
