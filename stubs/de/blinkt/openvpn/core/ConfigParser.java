// Stand-in for ics-openvpn's de.blinkt.openvpn.core.ConfigParser: keeps the .ovpn text.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class ConfigParser {
    private String text;

    /**
     * Keeps the text unparsed, whereas ics-openvpn parses options here and may throw
     * ConfigParseError.
     */
    public void parseConfig(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(reader);
        for (String line; (line = br.readLine()) != null; ) sb.append(line).append('\n');
        text = sb.toString();
    }

    public VpnProfile convertProfile() {
        VpnProfile p = new VpnProfile("converted Profile");
        p.mConfig = text;
        return p;
    }
}
