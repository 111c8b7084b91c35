/*
 * Holds one interstitial for the home screen, built from the mob.interstitial config reference,
 * and decides when it shows. loadInterstitialAd must run first: it resets all state and keeps only
 * an ad of type interstitial. After each close the ad loads again, except when the close ends an
 * exit; then the waiting activity is finished instead. A failed load also finishes a waiting exit
 * activity, so the ad cannot hold the user on the screen.
 */
package ad;

import ad.def.AdInfo;
import ad.def.MobAdObserver;
import ad.impl.MobInterstitialAd;

import android.app.Activity;

/**
 * The interstitial of the home screen (config mob.interstitial): shown on request, when the user
 * comes back after an app was launched, and before the home screen is left.
 */
public class Mob {
    private static MobInterstitialAd interstitialAd;
    private static boolean           resumePending;
    /** The activity to finish once the exit ad closes or fails. */
    private static Activity          exitActivity;

    public static void loadInterstitialAd(Activity activity)
    {
        final AdInfo adInfo = Config.getModuleAdInfo("mob", "interstitial");

        resumePending = false;
        exitActivity = null;
        interstitialAd = null;
        // A reference that resolves to a reward or banner ad leaves no interstitial. Every show
        // call then does nothing, and an exit finishes at once.
        if (adInfo == null || !"interstitial".equals(adInfo.type))
            return;
        interstitialAd = new MobInterstitialAd(activity, adInfo.platform, adInfo.platformAdName);
        interstitialAd.setObserver(new MobAdObserver() {
            @Override
            public void onClose()
            {
                // Finishing the exit activity takes the place of reloading, since that screen is
                // closing.
                if (!finishExitActivity())
                    interstitialAd.load();
            }

            @Override
            public void onFailedLoad(int reason)
            {
                finishExitActivity();
            }
        });
        interstitialAd.load();
    }

    private static boolean finishExitActivity()
    {
        if (exitActivity == null)
            return false;
        exitActivity.finish();
        exitActivity = null;
        return true;
    }

    public static void showInterstitialAd()
    {
        if (interstitialAd != null)
            interstitialAd.show();
    }

    /** The next showResume shows the interstitial: the user is leaving for another app. */
    public static void prepareResume(Activity activity)
    {
        resumePending = true;
    }

    /**
     * The flag is cleared before showing, so one prepareResume yields at most one show however
     * often the screen resumes.
     */
    public static void showResume()
    {
        if (resumePending) {
            resumePending = false;
            showInterstitialAd();
        }
    }

    /** Shows the interstitial, then finishes the activity; finishes it at once without an ad. */
    public static void showExitAd(Activity activity)
    {
        if (interstitialAd == null) {
            activity.finish();
            return;
        }
        // The activity is kept until the observer sees a close or a failed load. If the ad is not
        // ready yet, show loads it first.
        exitActivity = activity;
        interstitialAd.show();
    }
}
