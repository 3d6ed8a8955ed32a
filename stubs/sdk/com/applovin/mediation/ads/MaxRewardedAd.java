// Stand-in for AppLovin MAX: the ad service can't be had here. An ad loads at once with nothing
// to show; showing it reports it displayed and the reward earned, so the app's own reward code
// runs, and a second later closed, as when the viewer closes it. Callbacks come on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MaxAd ad = new MaxAd() { };
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd() {
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // Returns a new ad on every call, whereas AppLovin keeps one instance per ad unit ID.
        return new MaxRewardedAd();
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Loading always succeeds here and never reports onAdLoadFailed.
        handler.post(() -> {
            ready = true;
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        handler.post(() -> {
            if (listener == null) return;
            listener.onAdDisplayed(ad);
            listener.onUserRewarded(ad, new MaxReward() { });
        });
        handler.postDelayed(() -> {
            if (listener != null) listener.onAdHidden(ad);
        }, 1000);
    }
}
