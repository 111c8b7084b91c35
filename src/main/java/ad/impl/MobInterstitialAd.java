/*
 * Wraps either an AdMob or a Facebook interstitial, chosen by platform name at construction, and
 * routes its load, failure and close callbacks into MobAd's state. Exactly one of the two platform
 * fields is set, so platformLoad and platformShow choose by testing the AdMob one. Any other
 * platform name throws in the constructor.
 */
package ad.impl;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * An interstitial of AdMob or Facebook.
 */
public class MobInterstitialAd extends MobAd {
    private InterstitialAd                   admobAd;
    private com.facebook.ads.InterstitialAd facebookAd;

    public MobInterstitialAd(Activity activity, String platform, String platformAdName)
    {
        super(activity, platform, platformAdName);
        if ("admob".equals(platform)) {
            admobAd = new InterstitialAd(activity);
            // The ad unit id is set before any load. The listener registered here serves every
            // later load and close of this object.
            admobAd.setAdUnitId(adId);
            admobAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded()
                {
                    onPlatformLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    onPlatformFailed(errorCode);
                }

                @Override
                public void onAdClosed()
                {
                    onPlatformClosed();
                }
            });
        } else if ("facebook".equals(platform)) {
            facebookAd = new com.facebook.ads.InterstitialAd(activity, adId);
            // Loads and errors go through the shared Facebook listener; this subclass only adds
            // the dismiss that ends a show.
            facebookAd.setAdListener(new FacebookListener());
        } else
            throw unknownPlatform();
    }

    private class FacebookListener extends FacebookAdListener implements InterstitialAdListener {
        @Override
        public void onInterstitialDismissed(Ad ad)
        {
            onPlatformClosed();
        }
    }

    @Override
    protected void platformLoad()
    {
        if (admobAd != null)
            admobAd.loadAd(new AdRequest.Builder().build());
        else
            facebookAd.loadAd();
    }

    @Override
    protected void platformShow()
    {
        if (admobAd != null)
            admobAd.show();
        else
            facebookAd.show();
    }
}
