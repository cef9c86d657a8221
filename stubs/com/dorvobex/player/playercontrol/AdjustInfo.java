// Stand-in for the maker's player library: com.dorvobex.player.playercontrol.AdjustInfo.
package com.dorvobex.player.playercontrol;

public class AdjustInfo {
    public final float min, max, current;

    public AdjustInfo(float min, float max, float current) {
        this.min = min;
        this.max = max;
        this.current = current;
    }
}
