/*
 * Serializable holder of public flags and strings, so a whole instance can travel in an Intent
 * extra or Bundle; the getters and setters only mirror the six boolean fields.
 */
package com.alletec.player.models;

import java.io.Serializable;

/**
 * Options handed to the fetch-data screen.
 */
public class FetchDataModel implements Serializable {
    public boolean fromMain;
    public boolean fromSetting;
    public boolean fromPlayList;
    public boolean jumpToDashboard;
    public boolean refreshAll;
    public boolean m3u;
    /**
     * m3uUrl and mediaType have no accessors and are read and written as public fields.
     */
    public String m3uUrl;
    public String mediaType;

    public boolean isFromMain() { return fromMain; }
    public void setFromMain(boolean v) { fromMain = v; }
    public boolean isFromSetting() { return fromSetting; }
    public void setFromSetting(boolean v) { fromSetting = v; }
    public boolean isFromPlayList() { return fromPlayList; }
    public void setFromPlayList(boolean v) { fromPlayList = v; }
    public boolean isJumpToDashboard() { return jumpToDashboard; }
    public void setJumpToDashboard(boolean v) { jumpToDashboard = v; }
    public boolean isRefreshAll() { return refreshAll; }
    public void setRefreshAll(boolean v) { refreshAll = v; }
    public boolean isM3u() { return m3u; }
    public void setM3u(boolean v) { m3u = v; }
}
