/*
 * Rows written by PSContent.fetchEpg, which multiplies the server's second timestamps by 1000; a
 * missing timestamp becomes 0. stream_id matches LiveChannelModel.stream_id.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One EPG programme; start_time/end_time are epoch milliseconds. */
@Entity
public class EPGModelDescription {
    @PrimaryKey(autoGenerate = true)
    public long uid;
    public long connectionId;
    public String stream_id;
    public String epg_channel_id;
    public String title;
    public String description;
    public long start_time;
    public long end_time;
}
