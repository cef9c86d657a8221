// Stand-in for ics-openvpn's de.blinkt.openvpn.core.VpnStatus: keeps the last state and broadcasts it
// the way the library's service does (action <app package>.VPN_STATUS, extras "status" and "detailstatus").
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

public class VpnStatus {
    static Context context;
    private static String lastState = "NOPROCESS";
    private static int lastResId;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static synchronized void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        lastState = state;
        lastResId = resId;
        lastLevel = level;
        // ics-openvpn's VpnStatus notifies registered state listeners here, whereas this stub
        // broadcasts directly, and only once a context is set.
        if (context != null) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".VPN_STATUS").setPackage(context.getPackageName())
                    .putExtra("status", level.name()).putExtra("detailstatus", state));
        }
    }

    public static boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_AUTH_FAILED && lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static void logError(int resId) {
        lastResId = resId;
    }

    public static String getLastCleanLogMessage(Context c) {
        return lastResId != 0 ? c.getString(lastResId) : lastState;
    }

    public static ConnectionStatus getLastLevel() {
        return lastLevel;
    }
}
