// Stand-in for the maker's player library: com.dorvobex.player.playercontrol.MediaLightUtils (window brightness).
package com.dorvobex.player.playercontrol;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

public class MediaLightUtils {
    public static void setAppBrightness(float value, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Math.max(0f, Math.min(1f, value));
        activity.getWindow().setAttributes(lp);
    }

    public static float getActivityBrightness(Activity activity) {
        float b = activity.getWindow().getAttributes().screenBrightness;
        if (b >= 0f) return b;
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
    }
}
