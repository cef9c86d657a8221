/*
 * Both lists are null on a fresh instance; PSContent sets both before the model is stored or
 * returned.
 */
package com.dorvobex.purplesdk.sdkmodels;

import java.util.List;

/** Seasons and episodes of one series. */
public class SeriesInfoModel {
    public List<Seasons> seasonList;
    public List<Episodes> episodesList;

    public List<Seasons> getSeasonList() { return seasonList; }
    public List<Episodes> getEpisodesList() { return episodesList; }
}
