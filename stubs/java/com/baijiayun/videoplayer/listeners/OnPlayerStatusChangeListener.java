// Stand-in for the Baijiayun video player SDK (com.baijiayun), which no reachable registry serves.
package com.baijiayun.videoplayer.listeners;

import com.baijiayun.videoplayer.player.PlayerStatus;

public interface OnPlayerStatusChangeListener {
    void onStatusChange(PlayerStatus status);
}
