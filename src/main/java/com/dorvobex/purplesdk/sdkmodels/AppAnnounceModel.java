/*
 * Plain holder of one announcement; every text field starts empty rather than null.
 */
package com.dorvobex.purplesdk.sdkmodels;

/** One announcement of the config; createdAt is "yyyy-MM-dd HH:mm:ss". */
public class AppAnnounceModel {
    public String createdAt = "";
    public String title = "";
    public String shortDescription = "";
    public String image = "";

    public String getCreatedAt() { return createdAt; }
}
