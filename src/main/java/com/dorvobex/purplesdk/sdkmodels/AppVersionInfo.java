/*
 * Plain version entry; the string fields start empty.
 */
package com.dorvobex.purplesdk.sdkmodels;

/** The latest app version the config offers; version_code 0 when none. */
public class AppVersionInfo {
    public int version_code;
    public String version_name = "";
    public String version_url_apk = "";
}
