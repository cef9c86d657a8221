/*
 * Plain VPN entry; every field defaults to an empty string.
 */
package com.dorvobex.purplesdk.sdkmodels;

/** A VPN server of the config's VPN list; url points at its .ovpn profile. */
public class VPN {
    public String country = "";
    public String city = "";
    public String url = "";
    public String username = "";
    public String password = "";
}
