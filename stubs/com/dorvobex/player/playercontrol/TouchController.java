// Stand-in for the maker's player library: com.dorvobex.player.playercontrol.TouchController (only named as a type).
package com.dorvobex.player.playercontrol;

public class TouchController {
}
