// Stand-in for the VLC player library's com.fof.android.vlcplayer.models.MediaTrackModel (one track: id, kind, name).
package com.fof.android.vlcplayer.models;

public class MediaTrackModel {
    /** 0 = subtitle (SPU), 1 = audio, 2 = video. */
    public final int id, type;
    public final String name;

    public MediaTrackModel(int id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }
}
