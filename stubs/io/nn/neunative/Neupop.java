// Stand-in for the io.nn.neunative Neupop SDK: records what it was built with and that it was started.
package io.nn.neunative;

import android.content.Context;

public class Neupop {
    public static Neupop lastStarted;
    public final String publisher;
    public final boolean foregroundService;
    public final String title, text, activityName;
    public final int iconRes;

    Neupop(Builder b, String title, String text, int iconRes, String activityName) {
        publisher = b.publisher;
        foregroundService = b.foreground;
        this.title = title;
        this.text = text;
        this.iconRes = iconRes;
        this.activityName = activityName;
    }

    public void start() {
        lastStarted = this;
    }

    public static class Builder {
        String publisher;
        boolean foreground;

        public Builder withPublisher(String id) {
            publisher = id;
            return this;
        }

        public Builder withForegroundService(boolean on) {
            foreground = on;
            return this;
        }

        public Neupop build(Context context) {
            return new Neupop(this, null, null, 0, null);
        }

        public Neupop build(Context context, String title, String text, int iconRes, String activityName) {
            return new Neupop(this, title, text, iconRes, activityName);
        }
    }
}
