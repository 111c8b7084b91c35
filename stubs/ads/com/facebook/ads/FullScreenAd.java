// Stand-in for the Facebook Audience Network SDK: a plain stub with no network, so the app runs
// without the SDK. An ad with a non-empty placement id loads, an empty one fails with NO_FILL, and a
// shown full-screen ad closes at once. Each result arrives on the main looper.
package com.facebook.ads;

/** What the interstitial and the rewarded video share: load by placement id, close when shown. */
abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    protected L          listener;

    FullScreenAd(String placementId)
    {
        this.placementId = placementId;
    }

    public void setAdListener(L listener)
    {
        this.listener = listener;
    }

    public void loadAd()
    {
        Loader.load(this, placementId, listener);
    }

    /**
     * Displays nothing and only posts the close callback, whereas the SDK shows the loaded ad
     * full-screen.
     */
    public void show()
    {
        Loader.post(new Runnable() {
            @Override
            public void run()
            {
                closed();
            }
        });
    }

    abstract void closed();
}
