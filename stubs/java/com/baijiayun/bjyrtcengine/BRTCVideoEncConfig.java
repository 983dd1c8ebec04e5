// Stand-in: Baijiayun's RTC SDK is not served by any registry; plain types with the members the adapter uses.
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcsdk.VideoBaseProps;

import org.brtc.sdk.model.input.BRTCSendVideoConfig;

/** The BRTC video presets and the one selected (640x480 at first). */
public class BRTCVideoEncConfig {
    private static final int[][] PRESETS = {
            // width, height, fps, bitrate
            {320, 240, 15, 200},
            {640, 360, 15, 400},
            {640, 480, 15, 500},
            {960, 540, 15, 800},
            {1280, 720, 15, 1200},
            {1920, 1080, 15, 2000},
    };
    private BRTCVideoProps selected = props(PRESETS[2]);

    public VideoBaseProps getSelectedVideoProp() {
        return selected;
    }

    /** Selects the preset of that size; false, keeping the selection, when there is none. */
    public boolean selectVideoByResolution(int width, int height) {
        for (int[] preset : PRESETS) {
            if (preset[0] == width && preset[1] == height) {
                selected = props(preset);
                return true;
            }
        }
        return false;
    }

    private static BRTCVideoProps props(int[] preset) {
        BRTCSendVideoConfig config = new BRTCSendVideoConfig();
        config.width = preset[0];
        config.height = preset[1];
        config.fps = preset[2];
        config.bitrate = preset[3];
        return new BRTCVideoProps(config);
    }

    public static class BRTCVideoProps extends VideoBaseProps {
        public final BRTCSendVideoConfig brtcVideoEncoderConfig;

        BRTCVideoProps(BRTCSendVideoConfig config) {
            super(new VideoResolution(config.width, config.height));
            brtcVideoEncoderConfig = config;
        }
    }
}
