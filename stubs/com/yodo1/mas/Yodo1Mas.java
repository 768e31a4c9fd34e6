// Stand-in for the Yodo1 MAS ad SDK entry point: no real ads, init succeeds and ads then count as loaded.
package com.yodo1.mas;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.event.Yodo1MasAdEvent;

public class Yodo1Mas {

    private static final Yodo1Mas INSTANCE = new Yodo1Mas();

    private boolean initialized;
    private RewardListener rewardListener;

    public interface InitListener {
        void onMasInitSuccessful();

        void onMasInitFailed(@NonNull Yodo1MasError error);
    }

    public interface RewardListener {
        void onAdOpened(Yodo1MasAdEvent event);

        void onAdvertRewardEarned(Yodo1MasAdEvent event);

        void onAdError(Yodo1MasAdEvent event, Yodo1MasError error);

        void onAdClosed(Yodo1MasAdEvent event);
    }

    public static Yodo1Mas getInstance() {
        return INSTANCE;
    }

    /** Reports success at once (failure only for an empty app key); after success ads count as loaded. */
    public void init(Activity activity, String appKey, InitListener listener) {
        if (appKey == null || appKey.isEmpty()) {
            if (listener != null) listener.onMasInitFailed(new Yodo1MasError("empty app key"));
            return;
        }
        initialized = true;
        if (listener != null) listener.onMasInitSuccessful();
    }

    public void setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    public boolean isRewardedAdLoaded() {
        return initialized;
    }

    public boolean isInterstitialAdLoaded() {
        return initialized;
    }

    /** Reports onAdOpened, onAdvertRewardEarned, onAdClosed (or onAdError before init). */
    public void showRewardedAd(Activity activity) {
        RewardListener listener = rewardListener;
        if (listener == null) return;
        Yodo1MasAdEvent event = new Yodo1MasAdEvent();
        if (!initialized) {
            listener.onAdError(event, new Yodo1MasError("ad not loaded"));
            return;
        }
        // No ad is shown here and all three callbacks come within this call, while the real SDK
        // calls them as the user watches an ad.
        listener.onAdOpened(event);
        listener.onAdvertRewardEarned(event);
        listener.onAdClosed(event);
    }

    /** Nothing is shown. */
    public void showInterstitialAd(Activity activity) {
    }
}
