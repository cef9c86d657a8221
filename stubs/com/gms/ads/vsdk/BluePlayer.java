// Stand-in for the com.gms.ads.vsdk BluePlayer ads SDK: records its setup, shows nothing.
package com.gms.ads.vsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class BluePlayer {
    public final String appId;
    View view;

    public BluePlayer(Context context, String appId, String key) {
        this.appId = appId;
    }

    public BluePlayer(Activity activity, boolean flag, AdsPlayerVast vast, String appId, String appName, boolean mobile,
                      boolean adConsent, String language) {
        this.appId = appId;
    }

    public BluePlayer initPlayer(View view) {
        this.view = view;
        return this;
    }

    public void onRelease() {
        view = null;
    }
}
