/*
 * Keeps the load and show state shared by every full-screen ad. Subclasses create the platform
 * object and turn its callbacks into onPlatformLoaded, onPlatformFailed and onPlatformClosed. load
 * starts at most one platform load at a time. show plays a loaded ad once and clears loaded, so
 * each show needs a fresh load. The observer hears every outcome; it starts as a do-nothing
 * observer, so no callback needs a null test.
 */
package ad.impl;

import ad.Config;
import ad.def.AdInfo;
import ad.def.MobAdObserver;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * A full-screen ad of one platform, named as in the config. show() of an ad that is not loaded
 * yet shows it as soon as its load ends, loading it first when no load is running; a failed load
 * then reports onFailedLoad.
 */
abstract class MobAd {
    protected final Activity activity;
    protected final String   platform;
    /** The ad unit or placement id; empty when the config does not name the ad. */
    protected final String   adId;

    private MobAdObserver observer = new MobAdObserver();
    private boolean       loading;
    private boolean       loaded;
    private boolean       showWhenLoaded;

    MobAd(Activity activity, String platform, String platformAdName)
    {
        final AdInfo info = Config.getPlatformAdInfo(platform, platformAdName);

        this.activity = activity;
        this.platform = platform;
        // The id is fixed during construction, so subclass constructors can hand it to the
        // platform object right after super returns.
        this.adId = info == null ? "" : info.platformAdId;
    }

    public void setObserver(MobAdObserver observer)
    {
        this.observer = observer;
    }

    public void load()
    {
        // A call while a load runs is ignored, so a load requested by show merges with one already
        // under way.
        if (loading)
            return;
        loading = true;
        loaded = false;
        platformLoad();
    }

    public void show()
    {
        if (loaded) {
            // loaded is cleared before the platform shows, since a shown ad cannot be shown again
            // without a new load.
            loaded = false;
            platformShow();
        } else {
            showWhenLoaded = true;
            load();
        }
    }

    protected abstract void platformLoad();

    protected abstract void platformShow();

    protected void onPlatformLoaded()
    {
        // The pending request is read and cleared before the observer runs, so a show call made
        // from onLoad is not repeated below. If the observer did show the ad, loaded is false
        // again and the second show is skipped.
        final boolean pending = showWhenLoaded;

        loading = false;
        loaded = true;
        showWhenLoaded = false;
        observer.onLoad();
        // The observer may have shown it already.
        if (pending && loaded)
            show();
    }

    /**
     * A failed load also drops a pending show. The ad will not appear later without a new show or
     * load call.
     */
    protected void onPlatformFailed(int code)
    {
        loading = false;
        loaded = false;
        showWhenLoaded = false;
        observer.onFailedLoad(code);
    }

    protected void onPlatformClosed()
    {
        observer.onClose();
    }

    /** Hands a Facebook ad's load to this ad; the subclass adds its close. */
    abstract class FacebookAdListener implements AdListener {
        @Override
        public void onError(Ad ad, AdError error)
        {
            onPlatformFailed(error.getErrorCode());
        }

        @Override
        public void onAdLoaded(Ad ad)
        {
            onPlatformLoaded();
        }

        @Override
        public void onAdClicked(Ad ad)
        {
        }

        @Override
        public void onLoggingImpression(Ad ad)
        {
        }
    }

    /**
     * The exception is returned rather than thrown. Constructors write throw unknownPlatform(), so
     * the final else visibly ends in an exception.
     */
    protected IllegalArgumentException unknownPlatform()
    {
        return new IllegalArgumentException("Unknown ad platform: " + platform);
    }
}
