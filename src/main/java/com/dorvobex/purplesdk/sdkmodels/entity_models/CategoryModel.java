/*
 * One table row per category. connectionId ties it to a ConnectionInfoModel uid, and stream_type
 * is stored by enum name. For M3U playlists, category_id and category_name both hold the
 * group-title.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import com.dorvobex.purplesdk.sdknums.PSStreamType;

/** A provider category of one stream type; parental_control = locked by the user. */
@Entity
public class CategoryModel {
    @PrimaryKey(autoGenerate = true)
    public long uid;
    public long connectionId;
    public PSStreamType stream_type;
    public String category_id;
    public String category_name;
    public boolean parental_control;
}
