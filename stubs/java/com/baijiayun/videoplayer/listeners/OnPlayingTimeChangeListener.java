// Stand-in for the Baijiayun video player SDK (com.baijiayun), which no reachable registry serves.
package com.baijiayun.videoplayer.listeners;

public interface OnPlayingTimeChangeListener {
    /** Both values are in seconds. */
    void onPlayingTimeChange(int currentTime, int duration);
}
