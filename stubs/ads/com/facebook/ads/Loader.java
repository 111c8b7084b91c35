// Stand-in for the Facebook Audience Network SDK: a plain stub with no network, so the app runs
// without the SDK. An ad with a non-empty placement id loads, an empty one fails with NO_FILL, and a
// shown full-screen ad closes at once. Each result arrives on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Reports a load on the main looper: loaded for a non-empty placement id, else NO_FILL. */
class Loader {
    static void post(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static void load(final Ad ad, final String placementId, final AdListener listener)
    {
        post(new Runnable() {
            @Override
            public void run()
            {
                if (listener == null)
                    return;
                // Only the placement id decides the outcome, whereas the SDK requests an ad over
                // the network.
                if (placementId == null || placementId.isEmpty())
                    listener.onError(ad, AdError.NO_FILL);
                else
                    listener.onAdLoaded(ad);
            }
        });
    }
}
