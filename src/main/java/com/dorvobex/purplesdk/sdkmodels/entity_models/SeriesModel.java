/*
 * Series row from Xtream get_series or from parseM3u. For M3U, series_id is a 1-based counter as
 * text (for example "3" for the third distinct series title), which also keys its stored
 * MediaInfoModel, and cover is the tvg-logo of the series' first episode. backdrop is set from the
 * first backdrop_path value, because Xtream may send that key as an array.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import com.dorvobex.purplesdk.sdkmodels.BaseModel;

@Entity
public class SeriesModel extends BaseModel {
    @PrimaryKey(autoGenerate = true)
    public long uid;
    public long connectionId;
    public int num;
    public String name;
    public String series_id;
    public String cover;
    public String backdrop;
    public String plot;
    public String genre;
    public String releaseDate;
    public String rating;
    public String youtube_trailer;
    public String category_id;
    /** Epoch seconds the provider added it ("Recently Added" order). */
    public String added;
    public String category_name;
    public String userAgent;
    public boolean favourite;
    public boolean parental_control;

    public String getName() { return name; }
    public int getNum() { return num; }
    public String getPlot() { return plot; }
    public String getUserAgent() { return userAgent; }
    public boolean getFavourite() { return favourite; }
    public boolean getParental_control() { return parental_control; }
}
