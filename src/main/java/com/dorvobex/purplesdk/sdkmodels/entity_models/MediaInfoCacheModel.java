/*
 * Written and read by PSContent.cached and storeM3u, and looked up by connectionId, kind and
 * media_id. json holds the Gson form of a MediaInfoModel.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Stored movie/series info (MediaInfoModel as JSON) of a connection; kind is "vod" or "series". */
@Entity
public class MediaInfoCacheModel {
    @PrimaryKey(autoGenerate = true)
    public long uid;
    public long connectionId;
    public String kind;
    public String media_id;
    public String json;
}
