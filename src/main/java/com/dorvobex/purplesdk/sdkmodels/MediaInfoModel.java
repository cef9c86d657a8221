/*
 * Movie or series details built by PSContent and stored as Gson JSON in MediaInfoCacheModel, then
 * read back when the server fails. The field names are the keys of that stored JSON, so renaming a
 * field makes existing cached entries lose that value.
 */
package com.dorvobex.purplesdk.sdkmodels;

/** Details of a movie or a series (series also carry seriesInfoModel). */
public class MediaInfoModel {
    public String name;
    public String title;
    public String plot;
    public String genre;
    public String rating;
    public String release_date;
    public String duration;
    public String backdrop_path;
    public String youtube_trailer;
    public SeriesInfoModel seriesInfoModel;

    public String getName() { return name; }
    public String getTitle() { return title; }
    public String getPlot() { return plot; }
    public String getGenre() { return genre; }
    public String getRating() { return rating; }
    public String getRelease_date() { return release_date; }
    public String getBackdrop_path() { return backdrop_path; }
    public SeriesInfoModel getSeriesInfoModel() { return seriesInfoModel; }
}
