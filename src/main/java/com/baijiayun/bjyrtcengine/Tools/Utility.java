/*
 * Maps a video quality level to a fixed width and height for the RTC SDK.
 */
package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcsdk.VideoBaseProps;

public final class Utility {
    /**
     * Each row is width then height, indexed by level.
     */
    private static final int[][] LEVELS = {{320, 240}, {640, 480}, {960, 540}, {1280, 720}, {1920, 1080}};

    /**
     * Private, so the class is never instantiated.
     */
    private Utility() {
    }

    /** Level 0 is 320x240, then 640x480, 960x540, 1280x720 and 1920x1080; out-of-range levels are clamped. */
    public static VideoBaseProps.VideoResolution getVideoResolutionByLevel(int level) {
        // The level is clamped first: -3 gives 320x240 and 9 gives 1920x1080.
        int[] size = LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))];
        return new VideoBaseProps.VideoResolution(size[0], size[1]);
    }
}
