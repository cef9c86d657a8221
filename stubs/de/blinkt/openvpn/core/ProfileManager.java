// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ProfileManager.
package de.blinkt.openvpn.core;

import android.content.Context;
import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    static VpnProfile temporary;
    static VpnProfile connected;

    public static void setTemporaryProfile(Context c, VpnProfile profile) {
        // Held in memory only, whereas ics-openvpn also saves the temporary profile to storage.
        temporary = profile;
    }

    public static void setConntectedVpnProfileDisconnected(Context c) {
        connected = null;
    }

    public static VpnProfile getLastConnectedVpn() {
        return connected;
    }
}
