// Stand-in for the AdMob SDK (Google Mobile Ads): a plain stub with no network, so the app runs
// without the SDK. An ad with a non-empty unit id loads, an empty one fails with ERROR_CODE_NO_FILL,
// and a shown full-screen ad closes at once. Each result arrives on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String     adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if (adUnitId == null || adUnitId.isEmpty())
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                else
                    listener.onAdLoaded();
            }
        });
    }

    /**
     * Displays nothing and only posts onAdClosed, whereas the SDK shows the loaded ad and reports
     * closing on dismissal.
     */
    public void show()
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                listener.onAdClosed();
            }
        });
    }
}
