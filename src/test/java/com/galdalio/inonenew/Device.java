/*
 * Fakes other apps on the Robolectric device through the shadow package manager, so tests control
 * which intents resolve. install gives a package a launcher activity named packageName + ".Main".
 * handle adds a viewer app whose activity accepts VIEW intents for one URI scheme.
 */
package com.galdalio.inonenew;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** What the tests put on the device: other apps and the apps that open a kind of link. */
public final class Device {
    private Device() {
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs an app with a launcher activity. */
    public static void install(String packageName) throws Exception {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // Using IfNotPresent lets the same package be installed more than once without error.
        packages().addActivityIfNotPresent(main);
        // Only an activity with a MAIN/LAUNCHER filter gives the package a launch intent from
        // getLaunchIntentForPackage.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages().addIntentFilterForActivity(main, filter);
    }

    /** Installs an app that views links of that scheme. */
    public static void handle(String scheme) throws PackageManager.NameNotFoundException {
        // The viewer's package is named after its scheme, so handle("https") and handle("market")
        // install two separate apps.
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer.Main");
        packages().addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // An implicit intent sent with startActivity carries CATEGORY_DEFAULT, so the filter must
        // list that category to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages().addIntentFilterForActivity(viewer, filter);
    }
}
