/*
 * Wraps either an AdMob or a Facebook rewarded video, chosen by platform name, and feeds their
 * callbacks into MobAd's load and show state. Unlike the interstitial, the AdMob ad receives its
 * load callback with each load call and its close callback with each show call. The Facebook ad
 * has one listener for its whole life. No reward event is passed on; the observer hears only load,
 * failure and close.
 */
package ad.impl;

import android.app.Activity;

import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * A rewarded video of AdMob or Facebook.
 */
public class MobRewardedVideoAd extends MobAd {
    private RewardedAd      admobAd;
    private RewardedVideoAd facebookAd;

    public MobRewardedVideoAd(Activity activity, String platform, String platformAdName)
    {
        super(activity, platform, platformAdName);
        if ("admob".equals(platform))
            admobAd = new RewardedAd(activity, adId);
        else if ("facebook".equals(platform)) {
            facebookAd = new RewardedVideoAd(activity, adId);
            facebookAd.setAdListener(new FacebookListener());
        } else
            throw unknownPlatform();
    }

    private class FacebookListener extends FacebookAdListener implements RewardedVideoAdListener {
        @Override
        public void onRewardedVideoClosed()
        {
            onPlatformClosed();
        }
    }

    @Override
    protected void platformLoad()
    {
        if (admobAd == null) {
            facebookAd.loadAd();
            return;
        }
        // AdMob reports this load's outcome through the callback given here, which is why the
        // constructor sets no listener for it.
        admobAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded()
            {
                onPlatformLoaded();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode)
            {
                onPlatformFailed(errorCode);
            }
        });
    }

    @Override
    protected void platformShow()
    {
        if (admobAd == null) {
            facebookAd.show();
            return;
        }
        // The AdMob show needs the activity, and its close callback must come with each show,
        // since this ad holds no standing listener.
        admobAd.show(activity, new RewardedAdCallback() {
            @Override
            public void onRewardedAdClosed()
            {
                onPlatformClosed();
            }
        });
    }
}
