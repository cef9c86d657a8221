// Stand-in for ics-openvpn's de.blinkt.openvpn.core.OpenVPNManagement.
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    /**
     * Declares only stopVPN, whereas ics-openvpn's interface also has pause and resume.
     */
    boolean stopVPN(boolean replaceConnection);
}
