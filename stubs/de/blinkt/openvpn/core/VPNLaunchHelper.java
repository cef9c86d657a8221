// Stand-in for ics-openvpn's de.blinkt.openvpn.core.VPNLaunchHelper: records the start request and reports
// LEVEL_CONNECTED (no tunnel is built).
package de.blinkt.openvpn.core;

import android.content.Context;
import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static VpnProfile lastStarted;

    public static void startOpenVpn(VpnProfile profile, Context context) {
        // Never starts OpenVPNService, which ics-openvpn starts here with an intent.
        VpnStatus.context = context.getApplicationContext();
        lastStarted = profile;
        ProfileManager.connected = profile;
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
    }
}
