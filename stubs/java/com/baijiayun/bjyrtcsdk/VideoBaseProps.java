// Stand-in: Baijiayun's RTC SDK is not served by any registry; plain types with the members the adapter uses.
package com.baijiayun.bjyrtcsdk;

/** A video encoding preset: its resolution. */
public class VideoBaseProps {
    public final VideoResolution resolution;

    public VideoBaseProps(VideoResolution resolution) {
        this.resolution = resolution;
    }

    public static class VideoResolution {
        public final int width;
        public final int height;

        public VideoResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
