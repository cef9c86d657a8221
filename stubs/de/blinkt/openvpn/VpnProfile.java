// Stand-in for ics-openvpn's de.blinkt.openvpn.VpnProfile (name, credentials, the parsed config text).
package de.blinkt.openvpn;

public class VpnProfile {
    public String mName;
    public String mUsername;
    public String mPassword;
    public String mConfig;

    public VpnProfile(String name) {
        mName = name;
    }
}
