// Stand-in for the Facebook Audience Network interstitial ad; the app only declares it.
package com.facebook.ads;

public class InterstitialAd {
}
