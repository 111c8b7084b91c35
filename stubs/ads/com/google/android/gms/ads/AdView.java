// Stand-in for the AdMob SDK (Google Mobile Ads): a plain stub with no network, so the app runs
// without the SDK. An ad with a non-empty unit id loads, an empty one fails with ERROR_CODE_NO_FILL,
// and a shown full-screen ad closes at once. Each result arrives on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner: an empty view that keeps its size and unit id. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    /**
     * Does nothing, so no banner ever loads, unlike the SDK's AdView, which fetches one.
     */
    public void loadAd(AdRequest request)
    {
    }
}
