// Stand-in for the Facebook Audience Network SDK: a plain stub with no network, so the app runs
// without the SDK. An ad with a non-empty placement id loads, an empty one fails with NO_FILL, and a
// shown full-screen ad closes at once. Each result arrives on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** A banner: an empty view that keeps its placement id. */
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener   listener;

    /**
     * The size is ignored and the view stays empty, while the SDK's banner fetches and renders an
     * ad.
     */
    public AdView(Context context, String placementId, AdSize adSize)
    {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId()
    {
        return placementId;
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        // The listener is read when the load ends, so one set after loadAd() still hears of it.
        Loader.post(new Runnable() {
            @Override
            public void run()
            {
                Loader.load(AdView.this, placementId, listener);
            }
        });
    }
}
