/*
 * Season holder that Gson fills by field name from the Xtream "seasons" array and that parseM3u
 * builds through the full constructor. episode_count is the only numeric field; parseM3u counts it
 * up once per episode. season_number is text so it compares directly with the episodes' season
 * keys.
 */
package com.dorvobex.purplesdk.sdkmodels;

/** A series season, fields in the order of the Xtream season object. */
public class Seasons {
    public String air_date;
    public int episode_count;
    public String id;
    public String name;
    public String overview;
    public String season_number;
    public String cover;
    public String cover_big;

    public Seasons() {
    }

    /**
     * Arguments follow the field order; parseM3u passes null for the date, overview and covers.
     */
    public Seasons(String air_date, int episode_count, String id, String name, String overview,
                   String season_number, String cover, String cover_big) {
        this.air_date = air_date;
        this.episode_count = episode_count;
        this.id = id;
        this.name = name;
        this.overview = overview;
        this.season_number = season_number;
        this.cover = cover;
        this.cover_big = cover_big;
    }

    public String getName() { return name; }
    public String getSeason_number() { return season_number; }
}
