/*
 * Catch-up entry listed alongside the other BaseModel rows; stream_id names its live channel.
 */
package com.dorvobex.purplesdk.sdkmodels;

/** A past programme of a live channel; start/end are epoch milliseconds. */
public class CatchupShowModel extends BaseModel {
    public String stream_id;
    public String programTitle;
    public String description;
    public long start;
    public long end;
}
