// Stand-in for ics-openvpn's de.blinkt.openvpn.core.OpenVPNService: binds locally; stopping reports NOPROCESS.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    private final IBinder binder = new LocalBinder();
    /**
     * Reports NOPROCESS at once and returns true, whereas ics-openvpn signals its running tunnel
     * process instead.
     */
    private final OpenVPNManagement management = replace -> {
        ProfileManager.connected = null;
        VpnStatus.updateStateString("NOPROCESS", "No process running.", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    };

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VpnStatus.context = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return intent != null && START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    public OpenVPNManagement getManagement() {
        return management;
    }
}
