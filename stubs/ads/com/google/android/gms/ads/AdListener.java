// Stand-in for the AdMob SDK (Google Mobile Ads): a plain stub with no network, so the app runs
// without the SDK. An ad with a non-empty unit id loads, an empty one fails with ERROR_CODE_NO_FILL,
// and a shown full-screen ad closes at once. Each result arrives on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdClosed()
    {
    }
}
