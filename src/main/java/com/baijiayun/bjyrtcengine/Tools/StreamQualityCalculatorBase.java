/*
 * Judges a stream's statistics report by report and signals a freeze after enough bad reports in a
 * row. Subclasses feed reports through addLocalStats or addRemoteStats and call their listeners
 * when isFreeze returns true. Checking is off until toggleCheck(true), and startCheck picks video,
 * audio or both.
 */
package com.baijiayun.bjyrtcengine.Tools;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a stream's reports: a report is bad when its frame rate is under the least allowed or
 * a loss rate over the most allowed; a window of bad reports in a row is a freeze.
 */
public abstract class StreamQualityCalculatorBase {

    public interface StreamQualityEvent {
        void onUploadFreeze();

        void onDownLoadFreeze();

        void onRemoteFrameFreeze(String userId);

        void onRemoteReportFreeze(String userId);
    }

    /**
     * Listeners are not deduplicated, so one added twice is called twice.
     */
    protected final List<StreamQualityEvent> events = new ArrayList<>();
    /**
     * Defaults: under 5 fps, video loss over 20 or audio loss over 30 is bad. Six bad reports in a
     * row make a freeze.
     */
    protected int minFps = 5;
    protected int maxVideoLossRate = 20;
    protected int maxAudioLossRate = 30;
    protected int window = 6;
    protected boolean checking;
    protected boolean checkVideo;
    protected boolean checkAudio;
    /**
     * Length of the current run of bad reports.
     */
    private int badReports;

    public void addStreamQualityEvent(StreamQualityEvent event) {
        events.add(event);
    }

    public void setConfigurations(int fps, int videoLossRate, int audioLossRate, int win) {
        minFps = fps;
        maxVideoLossRate = videoLossRate;
        maxAudioLossRate = audioLossRate;
        window = win;
    }

    public void toggleCheck(boolean enable) {
        checking = enable;
    }

    /** Starts counting afresh, judging the video and/or the audio. */
    public void startCheck(boolean video, boolean audio) {
        // This does not turn checking on; toggleCheck does.
        checkVideo = video;
        checkAudio = audio;
        badReports = 0;
    }

    public void reset() {
        badReports = 0;
    }

    public void addLocalStats(BJYRtcEventObserver.LocalStreamStats stats, BJYRtcCommon.BJYEngineType engineType, boolean screenShare) {
    }

    public void addRemoteStats(BJYRtcEventObserver.RemoteStreamStats stats, boolean video, boolean audio,
                               BJYRtcCommon.BJYEngineType engineType, boolean screenShare, boolean audioOnly) {
    }

    /** Counts one report; true when it completes a window of bad ones (the count then starts again). */
    protected boolean isFreeze(int fps, int videoLossRate, int audioLossRate) {
        // While checking is off, reports are not counted and the run length is kept.
        if (!checking) {
            return false;
        }
        // The limits are strict: 5 fps or a loss of exactly 20 is not bad. With both checks off,
        // no report is bad.
        boolean bad = (checkVideo && (fps < minFps || videoLossRate > maxVideoLossRate))
                || (checkAudio && audioLossRate > maxAudioLossRate);
        // One good report ends the run: bad, bad, good, bad leaves a count of 1.
        badReports = bad ? badReports + 1 : 0;
        // With window 6, the sixth bad report in a row returns true and the count restarts. A
        // window of 0 or less makes every checked report a freeze.
        if (badReports >= window) {
            badReports = 0;
            return true;
        }
        return false;
    }
}
