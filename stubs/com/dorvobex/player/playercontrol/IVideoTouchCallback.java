// Stand-in for the maker's player library: com.dorvobex.player.playercontrol.IVideoTouchCallback.
package com.dorvobex.player.playercontrol;

public interface IVideoTouchCallback extends ITouchSystemExecute {
    void onSingleTap();
    void onDoubleTap();
    void onBeforeDropSeek();
    void onDroppingSeek(long position);
    void onAfterDropSeek();
}
