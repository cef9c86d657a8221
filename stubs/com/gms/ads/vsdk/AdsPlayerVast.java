// Stand-in for the com.gms.ads.vsdk VAST ads player: records ad requests and plays no ad.
package com.gms.ads.vsdk;

import android.app.Activity;
import android.view.View;

public class AdsPlayerVast {
    public interface OnPlayerEventChangeListener {
        void onAdsApiCall(String url);
        void onAdsLoadedJson(String json);
        void onAdLoaded();
        void onAdPreLoaded();
        void onNaBenCompletion();
        void onAdCompletion();
        void onAdError(String error);
        void onAdsStatusChanged(String status);
        void onAdBufferingOrProgress(boolean buffering);
        void pauseLivePlayer(boolean ads);
    }

    OnPlayerEventChangeListener listener;
    public int adRequests;

    public void initListener(View adsView, Activity activity, String appName, String version, String packageName,
                             View overlay, OnPlayerEventChangeListener listener) {
        this.listener = listener;
    }

    public boolean isAdsPlaying() {
        return false;
    }

    public void playHaNaBen(boolean a, String b, String c, boolean d, String e, String f, String g, String h,
                            String i, String language) {
        adRequests++;
    }

    public void pauseAds() {
    }

    public void resumeAds() {
    }

    public void onDestroy() {
        listener = null;
    }
}
