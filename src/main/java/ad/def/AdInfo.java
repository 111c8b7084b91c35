/*
 * Carries one ad's type, platform, name and id as Config resolves them from the config.
 */
package ad.def;

/**
 * One ad of a platform, as the config names it.
 */
public class AdInfo {
    /** "interstitial", "reward" or "banner". */
    public String type;
    /** "admob" or "facebook". */
    public String platform;
    public String platformAdName;
    /** The ad unit id (AdMob) or placement id (Facebook). */
    public String platformAdId;
}
