/*
 * Receives an ad's load, failed-load and close events; callers override only what they need.
 */
package ad.def;

/**
 * What an ad reports. Each method does nothing unless a caller overrides it.
 */
public class MobAdObserver {
    public void onLoad()
    {
    }

    public void onFailedLoad(int reason)
    {
    }

    public void onClose()
    {
    }
}
