/*
 * Episode holder filled both from Xtream series info and by M3U parsing. PSContent.seriesInfo puts
 * the season key into season and copies title into episodeNameTitle.
 */
package com.dorvobex.purplesdk.sdkmodels;

/** A series episode; for M3U series series_id holds the episode's direct URL. */
public class Episodes {
    public String id;
    public String title;
    public String container_extension;
    public String season;
    public String series_id;
    public String episodeNameTitle;
    public String plot;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getContainer_extension() { return container_extension; }
    public String getSeason() { return season; }
}
