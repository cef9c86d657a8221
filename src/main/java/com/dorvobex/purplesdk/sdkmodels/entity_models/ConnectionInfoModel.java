/*
 * Table row of one playlist; its uid is the connectionId that every other entity row refers to. In
 * PSContent, playlistType decides whether content comes from player_api.php or from the M3U file
 * at domainUrl. The enums are stored by name and deleted is stored as 0/1.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import com.dorvobex.purplesdk.sdknums.PSLoginType;
import com.dorvobex.purplesdk.sdknums.PSPlaylistType;

/** A stored playlist/login. domainUrl is the server URL, or the M3U URL for M3U playlists. */
@Entity
public class ConnectionInfoModel {
    @PrimaryKey(autoGenerate = true)
    public long uid;
    public String playlistName;
    public String domainUrl = "";
    public String username;
    public String password;
    public PSLoginType loginType;
    public PSPlaylistType playlistType;
    /** JSON of a code login's account info (ModelServerInfo). */
    public String codeLoginData = "";
    /** Soft delete: true while the playlist sits in the restore list. */
    public boolean deleted;
    public long lastLoginAt;
}
