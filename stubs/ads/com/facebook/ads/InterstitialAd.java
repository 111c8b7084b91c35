// Stand-in for the Facebook Audience Network SDK: a plain stub with no network, so the app runs
// without the SDK. An ad with a non-empty placement id loads, an empty one fails with NO_FILL, and a
// shown full-screen ad closes at once. Each result arrives on the main looper.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId)
    {
        super(placementId);
    }

    @Override
    void closed()
    {
        listener.onInterstitialDismissed(this);
    }
}
