// Stand-in for the Facebook Audience Network rewarded video ad; the app only declares it.
package com.facebook.ads;

public class RewardedVideoAd {
}
