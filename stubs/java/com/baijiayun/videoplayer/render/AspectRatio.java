// Stand-in for the Baijiayun video player SDK (com.baijiayun), which no reachable registry serves.
package com.baijiayun.videoplayer.render;

/** How the video is fitted into the player view. */
public enum AspectRatio {
    AspectRatio_MATCH_PARENT
}
