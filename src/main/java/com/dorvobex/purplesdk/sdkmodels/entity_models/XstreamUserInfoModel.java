/*
 * Account row filled by PSContent.userInfo from user_info, all values as text. set_is_trial takes
 * is_trial, active_connection takes active_cons, and max_connection takes max_connections.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Xtream account info of a connection; created_at/expiry_date are epoch seconds. */
@Entity
public class XstreamUserInfoModel {
    @PrimaryKey(autoGenerate = true)
    public long uid;
    public long connectionId;
    public String username;
    public String account_status;
    public String set_is_trial;
    public String active_connection;
    public String max_connection;
    public String created_at;
    public String expiry_date;
}
