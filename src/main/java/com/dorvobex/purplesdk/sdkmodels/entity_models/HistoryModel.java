/*
 * One row per watched stream, tied to a connection by connectionId, with stream_type stored by
 * enum name. Most strings default to empty, but current_length starts null and is stored as NULL
 * until it is set.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import com.dorvobex.purplesdk.sdknums.PSStreamType;

/** Watch history of one stream; current_length/total_length are milliseconds as text. */
@Entity
public class HistoryModel {
    @PrimaryKey(autoGenerate = true)
    public long uid;
    public long connectionId;
    public PSStreamType stream_type;
    public String stream_id = "";
    public String series_id = "";
    public String play_name = "";
    public String first_watch_at = "";
    public String last_watch_at = "";
    public String total_length = "";
    public String current_length;
    public String playing_url = "";
    public String player_type = "";

    public void setConnectionId(long connectionId) { this.connectionId = connectionId; }
}
