/*
 * Builds an OpenVPN profile from config text and launches it. The whole config is parsed first,
 * and convertProfile then produces a profile whose credentials are replaced by the given ones
 * before launch.
 */
package io.nn.neun

import android.content.Context
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VPNLaunchHelper
import java.io.StringReader

/** Turns the .ovpn text into a profile with the given credentials and starts OpenVPN with it. */
fun startOpenVpn(context: Context, ovpnConfig: String, username: String, password: String) {
    val parser = ConfigParser()
    // Nothing here catches parse errors, so a malformed config ends the call before any profile is
    // registered or started.
    parser.parseConfig(StringReader(ovpnConfig))
    val profile = parser.convertProfile()
    profile.mUsername = username
    profile.mPassword = password
    // The profile is registered with ProfileManager before the launch helper receives it.
    ProfileManager.setTemporaryProfile(context, profile)
    VPNLaunchHelper.startOpenVpn(profile, context)
}
