// Stand-in for the VLC player library's com.fof.android.vlcplayer.utils.UtilMethods.
package com.fof.android.vlcplayer.utils;

import java.util.Locale;

public class UtilMethods {
    public static String convertMiliToTime(long millis) {
        long s = Math.max(0, millis) / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
