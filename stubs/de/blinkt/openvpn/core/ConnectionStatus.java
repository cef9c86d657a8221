// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConnectionStatus.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    /**
     * Lacks ics-openvpn's connecting, paused, start and unknown levels.
     */
    LEVEL_CONNECTED, LEVEL_NONETWORK, LEVEL_NOTCONNECTED, LEVEL_AUTH_FAILED, LEVEL_WAITING_FOR_USER_INPUT
}
