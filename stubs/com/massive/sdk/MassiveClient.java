// Stand-in for the Massive SDK client: init reports State.Initialized to the listener; start is recorded.
package com.massive.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MassiveClient {
    public static String apiToken;
    public static boolean started;

    public static void init(Context context, String token, MassiveClientListener listener) {
        apiToken = token;
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChange(State.Initialized));
    }

    public static void start() {
        started = true;
    }

    public static void stop() {
        started = false;
    }
}
