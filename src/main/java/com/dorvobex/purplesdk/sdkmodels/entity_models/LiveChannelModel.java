/*
 * Live channel row, filled by Gson field names from Xtream get_live_streams or built by parseM3u.
 * For M3U, num is the 1-based position among the playlist's live entries and category_id holds the
 * group-title. The favourite and parental_control flags are stored as 0/1.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import com.dorvobex.purplesdk.sdkmodels.BaseModel;

@Entity
public class LiveChannelModel extends BaseModel {
    @PrimaryKey(autoGenerate = true)
    public long uid;
    public long connectionId;
    public int num;
    public String name;
    /**
     * Holds the Xtream id as text, or the full stream URL for M3U rows; fetchEpg sends it as the
     * stream_id of get_short_epg.
     */
    public String stream_id;
    public String stream_icon;
    public String epg_channel_id;
    public String category_id;
    /** Epoch seconds the provider added it ("Recently Added" order). */
    public String added;
    /** 1 when the provider keeps catch-up of this channel. */
    public int tv_archive;
    public String category_name;
    public String userAgent;
    public boolean favourite;
    public boolean parental_control;

    public String getName() { return name; }
    public int getNum() { return num; }
    public boolean getFavourite() { return favourite; }
    public boolean getParental_control() { return parental_control; }
}
