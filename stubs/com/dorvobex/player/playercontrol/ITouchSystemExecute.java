// Stand-in for the maker's player library: com.dorvobex.player.playercontrol.ITouchSystemExecute.
package com.dorvobex.player.playercontrol;

public interface ITouchSystemExecute {
    void changeBrightnessImpl(float value);
    void changeSystemVolumeImpl(float value);
    AdjustInfo getBrightnessInfo();
    AdjustInfo getVolumeInfo();
}
