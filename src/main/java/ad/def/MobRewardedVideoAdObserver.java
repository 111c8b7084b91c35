package ad.def;

/**
 * The observer of a MobRewardedVideoAd.
 */
public class MobRewardedVideoAdObserver extends MobAdObserver {
}
