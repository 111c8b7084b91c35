/*
 * Runs at launch. It may first send the user to a privacy screen and applies a configured cap on
 * how often the splash appears. It then shows a full-screen asset image and goes through the
 * configured splash ads one at a time. loadSplashAd is the single step: an ad's close, its failed
 * load or a ten-second timeout each call it again, which moves to the next ad slot. When the
 * config has no ad for the next slot, control passes to the welcome pager or the app list, and
 * this activity finishes. showCount, adPending and timeoutHandler are the state these callbacks
 * share.
 */
package ad.activity;

import ad.Config;
import ad.Util;
import ad.def.AdInfo;
import ad.def.MobAdObserver;
import ad.def.MobRewardedVideoAdObserver;
import ad.impl.MobInterstitialAd;
import ad.impl.MobRewardedVideoAd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SplashActivity extends Activity
{

    /**
     * Slot index for the next splash ad read from config; it only grows, so each slot is requested
     * once per launch.
     */
    private int showCount;

    /**
     * Handler returned by Util.setTimeout for the current attempt; removeMessages(0) on it is how
     * the pending fallback is stopped.
     */
    private Handler timeoutHandler;

    /**
     * True from the start of an attempt until its ad loads; it tells loadSplashAd whether an
     * earlier timeout still has to be cleared.
     */
    private boolean adPending = false;

    private void showSplashImage()
    {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        final RelativeLayout layout = new RelativeLayout(this);
        final ImageView    iv     = new ImageView(this);

        Util.setImageViewDrawableFromAsset(this, iv, Config.getSdkFilePath("splash.png"));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(iv, params);
        setContentView(layout, params);
    }

    /**
     * finish() keeps the splash off the back stack, so back from the app list does not return
     * here.
     */
    private void openAppList()
    {
        final Intent intent = new Intent();

        intent.setClass(getApplicationContext(), AppListActivity.class);
        startActivity(intent);
        finish();
    }

    private void loadSplashAd()
    {
        // Post-increment: the first call reads slot 0 and leaves showCount at 1, so the debug log
        // counts ads from 1.
        final AdInfo adInfo = Config.getModuleAdInfo("splash", showCount++);

        // Clearing first keeps an older fallback from firing during the new attempt; when
        // adPending is false, the previous ad already cleared its own timeout in onLoad.
        if (adPending)
            timeoutHandler.removeMessages(0);
        adPending = true;
        // No ad at this slot ends the chain; with an empty splash list this happens on the first
        // call.
        if (null == adInfo) {
            showWelcomeOrAppList();
            return;
        }
        if (Util.DEBUG)
            Log.d("SplashActivity", "显示第" + showCount + "个广告.");
        // If neither a load nor a failure arrives within ten seconds, the same step runs again and
        // skips to the next slot.
        timeoutHandler = Util.setTimeout(1000 * 10, new Runnable() {
            @Override
            public void run() {
                loadSplashAd();
            }
        });
        // Both ad kinds are wired alike: a failure or a close advances to the next slot, and a
        // load cancels the fallback before showing. Any other type string throws.
        if ("interstitial".equals(adInfo.type)) {
            final MobInterstitialAd interstitial = new MobInterstitialAd(this, adInfo.platform, adInfo.platformAdName);
            interstitial.setObserver(new MobAdObserver() {
                @Override
                public void onClose()
                {
                    loadSplashAd();
                }

                @Override
                public void onFailedLoad(int reason)
                {
                    loadSplashAd();
                }

                @Override
                public void onLoad()
                {
                    timeoutHandler.removeMessages(0);
                    adPending = false;
                    interstitial.show();
                }
            });
            interstitial.load();
        } else if ("reward".equals(adInfo.type)) {
            final MobRewardedVideoAd rewardedVideo = new MobRewardedVideoAd(this, adInfo.platform, adInfo.platformAdName);
            rewardedVideo.setObserver(new MobRewardedVideoAdObserver() {
                @Override
                public void onClose()
                {
                    loadSplashAd();
                }

                @Override
                public void onFailedLoad(int reason)
                {
                    loadSplashAd();
                }

                @Override
                public void onLoad()
                {
                    // As for the interstitial: the fallback must not fire while the video plays.
                    timeoutHandler.removeMessages(0);
                    adPending = false;
                    rewardedVideo.show();
                }

            });
            rewardedVideo.load();
        } else
            throw new IllegalArgumentException(adInfo.type);
    }

    private void showWelcomeOrAppList()
    {
        try {
            // A missing welcome.maxShowTimes reads as 0, which means no cap.
            final int maxShowTime = Config.getJSONObject(WelcomeActivity.NAME).optInt("maxShowTimes");

            // Example: with a cap of 3 and a stored wel_times of 2, the pager opens and 3 is
            // stored; the next launch compares 3 < 3 and goes to the app list. Debug builds always
            // show it.
            if (Util.DEBUG || maxShowTime == 0 || Config.getLocalInt("wel_times", 0) < maxShowTime) {
                final Intent intent = new Intent();
                intent.setClass(getApplicationContext(), WelcomeActivity.class);
                startActivity(intent);
                Config.setLocalCfg("wel_times", Config.getLocalInt("wel_times", 0) + 1);
                finish();
                return;
            }
        }
        catch (Throwable e) {
            // Any failure while reading the welcome config falls through to the app list below.
            if (Util.DEBUG) {
                Log.d("SplashActivity", "无欢迎页.");
            }
        }
        openAppList();
    }

    static public final int REQUEST_FROM_PRIVACY = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("SplashActivity", "onActivityResult:" + requestCode + "," + resultCode);
        // Result code 1 counts as acceptance. It is stored so later launches skip the privacy
        // screen, and the splash sequence starts here without touching the splash show counter.
        // Any other result closes the splash.
        if (requestCode == REQUEST_FROM_PRIVACY) {
            if (resultCode == 1) {
                Config.setLocalCfg("privacy", 1);
                showSplashImage();
                loadSplashAd();
            } else
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is set in showSplashImage.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Config.init(this);

        // While show_privacy is on and no acceptance is stored, the splash waits for the privacy
        // screen's result in onActivityResult.
        if (Config.getBoolean("show_privacy") && Config.getLocalInt("privacy", 0) == 0) {
            Intent intent = new Intent();

            intent.setClass(this, PrivacyActivity.class);
            startActivityForResult(intent, REQUEST_FROM_PRIVACY);
            return;
        }

        // A splash.maxShowTimes of 0 or a missing value disables the cap. Once the stored count has
        // reached the cap, go straight to the configured home activity.
        int max = Config.getJSONObject("splash").optInt("maxShowTimes");
        // Example with a cap of 2: stored counts 0 and 1 show the splash and store 1 and 2; the
        // third launch reads 2 and opens the home activity.
        if (max > 0) {
            int cnt = Config.getLocalInt("splash.showTimes", 0);

            if (cnt >= max) {
                Class<?> home;
                Intent   intent = new Intent();
                try {
                    // If the home class can't be resolved, the error is logged and execution falls
                    // through: the count still grows and the splash shows.
                    home = Class.forName(Config.getHomeActivity());
                    intent.setClass(getApplicationContext()
                                    , home);
                    finish();
                    startActivity(intent);
                    return;
                }
                catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            Config.setLocalCfg("splash.showTimes", cnt + 1);
        }
        showSplashImage();
        loadSplashAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is swallowed so the ad sequence can't be left early.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

}
