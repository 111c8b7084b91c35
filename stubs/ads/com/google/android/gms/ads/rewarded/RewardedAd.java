// Stand-in for the AdMob SDK (Google Mobile Ads): a plain stub with no network, so the app runs
// without the SDK. An ad with a non-empty unit id loads, an empty one fails with ERROR_CODE_NO_FILL,
// and a shown full-screen ad closes at once. Each result arrives on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String  adUnitId;

    public RewardedAd(Context context, String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback)
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if (adUnitId == null || adUnitId.isEmpty())
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                else
                    callback.onRewardedAdLoaded();
            }
        });
    }

    /**
     * Shows nothing and grants no reward; it only posts onRewardedAdClosed, unlike the SDK.
     */
    public void show(Activity activity, final RewardedAdCallback callback)
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                callback.onRewardedAdClosed();
            }
        });
    }
}
