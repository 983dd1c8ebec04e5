/*
 * Exercises the bundled video and real-time SDK classes against BackendServer and Robolectric
 * shadows. CCVideoUploader is tested for its ranged, resumable upload and its refusal path.
 * CCPlayer runs over ShadowMediaPlayer, Polyv's SDKUtil decodes JSON, and its Downloader saves a
 * file with a turned first byte. BJYBRTCAdapter drives BRTC rooms. The upload listener is read
 * from the test thread while the upload runs, so it records into synchronized lists and volatile
 * fields, and await polls with a 30 s limit. The player tests advance the main looper by hand, and
 * each test reloads and restarts the server first.
 */
package com.prisavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import backend.BackendServer;
import backend.UploadRoutes;

import com.baijiayun.bjyrtcengine.BJYBRTCAdapter;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.easefun.polyvsdk.Downloader;
import com.easefun.polyvsdk.SDKUtil;
import com.easefun.polyvsdk.Video;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quasator.exception.DWException;
import com.quasator.player.CCPlayer;
import com.quasator.upload.CCVideoUploader;
import com.quasator.upload.UploadInfo;
import com.quasator.upload.UploadListenner;
import com.quasator.upload.VideoInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.brtc.sdk.BRTC;
import org.brtc.sdk.BRTCListener;
import org.brtc.sdk.model.BRTCUser;
import org.brtc.sdk.model.input.BRTCConfig;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** The SDK sources (CC upload, CC player, Polyv download helpers, BRTC adapter). */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * Gives each test its own directory, removed afterwards, for the files uploaded and
     * downloaded.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        BackendServer.load();
        BackendServer.start();
    }

    /**
     * Polls every 20 ms and fails with "timed out" once 30 s have passed. A condition that is
     * already true returns at once, without sleeping.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        // Formats the digest as a positive BigInteger, zero-padded to 32 hex digits so leading
        // zero bytes are kept. A digest whose first byte is 0x0a gives a string starting "0a".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** Records what an upload tells its listener. */
    private static final class UploadEvents implements UploadListenner {
        /**
         * Callbacks and test reads can overlap, so the lists are synchronized and the single
         * values are volatile.
         */
        final List<Long> progress = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
        final List<DWException> errors = Collections.synchronizedList(new ArrayList<>());
        volatile VideoInfo videoInfo;
        volatile String finished;

        @Override
        public void handleProcess(long uploaded, long total, String videoId, UploadInfo info) {
            // Only the uploaded count is kept. The total is not recorded.
            progress.add(uploaded);
        }

        @Override
        public void handleFinish(String videoId, UploadInfo info) {
            finished = videoId;
        }

        /**
         * Deletes are not exercised, so nothing is recorded.
         */
        @Override
        public void handleDelete(UploadInfo info) {
        }

        @Override
        public void handleException(DWException exception, UploadInfo info) {
            errors.add(exception);
        }

        @Override
        public void handleStatus(UploadInfo info, int status) {
            statuses.add(status);
        }

        @Override
        public void handleVideoInfo(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
        }
    }

    @Test
    public void uploadGoesUpInRangesAndResumesFromTheHostsRangeAfterADrop() throws Exception {
        byte[] content = new byte[20000];
        // A fixed seed makes the 20000 bytes the same on every run.
        new Random(15).nextBytes(content);
        File file = folder.newFile("lesson.mp4");
        Files.write(file.toPath(), content);
        UploadEvents events = new UploadEvents();
        CCVideoUploader uploader = new CCVideoUploader(new UploadInfo(file.getPath(), "8F3D2C1B0A",
                "k3vQ9xW2mZ7pL4sT", "第一课", "导学", "导学,试听", "http://example.com/notify"), events);

        // The next upload connection is cut after 8192 bytes, so the first attempt stops part way.
        UploadRoutes.dropNextUploadAfter(8192);
        uploader.start();
        // the uploader takes PAUSE before it tells its listener the exception and then the status
        await(() -> events.statuses.contains(CCVideoUploader.PAUSE));
        assertTrue(events.statuses.contains(CCVideoUploader.UPLOADING));
        assertTrue(events.statuses.contains(CCVideoUploader.PAUSE));
        assertFalse(events.errors.isEmpty());
        // videoInfo is already set by now, giving the id the received bytes are stored under and
        // the MD5 the uploader computed for the whole file.
        String videoId = events.videoInfo.getVideoId();
        assertEquals(md5(content), events.videoInfo.getMd5().toLowerCase());
        // Exactly the 8192 bytes sent before the cut were kept.
        assertEquals(8192, UploadRoutes.received(videoId).length);

        // Clearing progress makes the first entry after resume show where sending restarted.
        events.progress.clear();
        uploader.resume();
        await(() -> uploader.getStatus() == CCVideoUploader.FINISH);
        assertEquals(videoId, events.finished);
        // Resuming from the host's 8192 and sending one 1024-byte step first reports 8192 + 1024 =
        // 9216, not 1024, so no byte is sent twice. The last report equals the file's 20000 bytes.
        assertEquals(8192 + 1024, (long) events.progress.get(0));
        assertEquals(20000, (long) events.progress.get(events.progress.size() - 1));
        // The bytes stored across both attempts equal the file exactly.
        assertArrayEquals(content, UploadRoutes.received(videoId));

        // a finished upload neither pauses nor starts again
        events.statuses.clear();
        uploader.pause();
        uploader.resume();
        // Half a second gives any thread the calls might have started time to report, before the
        // status and events are checked.
        Thread.sleep(500);
        assertEquals(CCVideoUploader.FINISH, uploader.getStatus());
        assertTrue(events.statuses.isEmpty());
    }

    @Test
    public void uploadWithAWrongApiKeyIsRefusedAndPauses() throws Exception {
        File file = folder.newFile("lesson.mp4");
        // Three bytes are enough, because the key is refused before any data goes up.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        UploadEvents events = new UploadEvents();
        CCVideoUploader uploader = new CCVideoUploader(new UploadInfo(file.getPath(), "8F3D2C1B0A",
                "wrong-key", "第一课", "导学", "导学", "http://example.com/notify"), events);

        uploader.start();
        // the uploader takes PAUSE before it tells its listener the exception and then the status
        await(() -> events.statuses.contains(CCVideoUploader.PAUSE));
        // With no videoInfo and no progress, the refusal came before an id was issued.
        assertEquals(null, events.videoInfo);
        assertEquals(1, events.errors.size());
        assertTrue(events.progress.isEmpty());
    }

    @Test
    public void ccPlayerPlaysALocalFileAndAnswersPauseSeekAndDuration() throws Exception {
        File file = folder.newFile("clip.mp4");
        // ShadowMediaPlayer does not read these bytes. The MediaInfo below gives an 8000 ms
        // duration and a 100 ms preparation delay.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Application app = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer prepares only data sources registered beforehand, and this one is
        // keyed by the file path parsed as a Uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(8000, 100));
        CCPlayer player = new CCPlayer(app);
        player.seekTo(1500); // before the player exists: kept and applied once prepared
        player.setVideoPath(file.getPath());
        // No window creates the surface here, so the player's holder callbacks are fired by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(player).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertFalse(player.isPlaying());

        // 100 ms of looper time covers the 100 ms preparation delay. After it the player is
        // playing at the kept position of 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(player.isPlaying());
        assertEquals(8000, player.getDuration());
        assertEquals(1500, player.getCurrentPosition());

        player.seekTo(5000);
        // The seek completes on the looper, so idle() runs it before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, player.getCurrentPosition());
        player.pause();
        // A second of looper time passes while paused, and the position stays at 5000, so playback
        // is not advancing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(player.isPlaying());
        assertEquals(5000, player.getCurrentPosition());
    }

    @Test
    public void polyvDecodesAVideoListAndDownloadsItsFile() throws Exception {
        String json = "{\"error\":0,\"data\":[{\"vid\":\"c3a9f0e17b_c\",\"title\":\"第一章 导学\",\"duration\":\"00:01:05\","
                + "\"first_image\":\"http://img.videocc.net/c3a9f0e17b_c.jpg\",\"mp4\":\"http://v.polyv.net/uc/video/getMp4?vid=c3a9f0e17b_c\",\"df\":3}]}";
        // The error field reads as 0. The list holds one entry, and convertJsonToVideo reads that
        // same entry.
        assertEquals(0, SDKUtil.getErrorCodeFromJson(json));
        List<?> videos = SDKUtil.convertJsonToVideoList(json);
        assertEquals(1, videos.size());
        Video video = SDKUtil.convertJsonToVideo(json);
        assertEquals("c3a9f0e17b_c", video.getVid());
        assertEquals("00:01:05", video.getDuration());
        assertEquals(3, video.getDf());

        File target = new File(folder.getRoot(), "c3a9f0e17b_c.mp4");
        Downloader downloader = new Downloader(video.getVid(), target);
        // The length and percent are checked straight after begin() returns, so the download has
        // finished by then.
        downloader.begin();
        // The expected bytes are the base64 file of the first polyvVideos entry in
        // stubs/data/upload.json, a path resolved against the working directory.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/upload.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        byte[] served = Base64.getDecoder().decode(seed.getAsJsonArray("polyvVideos").get(0).getAsJsonObject().get("file").getAsString());
        byte[] saved = Files.readAllBytes(target.toPath());
        assertEquals(served.length, downloader.getFileLength());
        assertEquals(100, downloader.getPercent());
        assertEquals(served[0] ^ 1, saved[0]); // kept unplayable: its first byte turned
        // After saveVideo rewrites the file at that path, it matches the served bytes exactly.
        SDKUtil.saveVideo(target.getPath());
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
    }

    /** Records what the adapter tells its observer. */
    private static final class RtcEvents extends BJYRtcEventObserver {
        /**
         * Events are kept in arrival order, and tests compare the whole list, so both order and
         * count matter.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onJoinResult(int result) {
            events.add("join " + result);
        }

        @Override
        public void onLeaveResult(int reason) {
            events.add("leave");
        }

        @Override
        public void onRemotePublished(String uid, int sessionType) {
            events.add("remote published " + uid);
        }

        @Override
        public void onRemoteUnpublished(String uid, int sessionType) {
            events.add("remote unpublished " + uid);
        }

        @Override
        public void onPublishResult(int sessionType, String uid) {
            events.add("published " + uid);
        }

        @Override
        public void onSubscribeResult(int sessionType, String uid, String error) {
            events.add("subscribed " + uid);
        }

        @Override
        public void onPublishFreeze(BJYRtcCommon.BJYEngineType engineType, String source, boolean upload) {
            events.add("freeze " + (upload ? "up" : "down"));
        }
    }

    private static BJYBRTCAdapter adapter(RtcEvents observer) {
        // initEngine runs before the observer is set and before any room call. The appId is the
        // same one the remote BRTC joins with.
        BJYBRTCAdapter adapter = new BJYBRTCAdapter(RuntimeEnvironment.getApplication());
        Map<String, Object> options = new HashMap<>();
        options.put("token", "sign-1001");
        options.put("appId", "bjy-app");
        adapter.initEngine(options);
        adapter.setRtcEngineObserver(observer);
        return adapter;
    }

    private static Map<String, Object> room(String roomId, String uid) {
        // The uid is passed as a string, such as "1001", while BRTC users are ints, such as 1001.
        Map<String, Object> options = new HashMap<>();
        options.put("roomid", roomId);
        options.put("uid", uid);
        return options;
    }

    @Test
    public void brtcAdapterJoinsPublishesSubscribesAndLeaves() {
        List<String> remoteHeard = new ArrayList<>();
        // A second BRTC joins as user 2002 and publishes audio and video before the adapter enters
        // room-15.
        BRTC remote = new BRTC();
        remote.setEventHandler(new BRTCListener() {
            @Override
            public void onUserVideoAvailable(int userId, boolean available) {
                remoteHeard.add("video " + userId + " " + available);
            }

            @Override
            public void onRemoteUserLeaveRoom(int userId, int reason) {
                remoteHeard.add("left " + userId);
            }
        });
        remote.joinRoom(new BRTCConfig("bjy-app", "room-15", new BRTCUser(2002), "sign-2002", RuntimeEnvironment.getApplication()));
        remote.enableLocalAudio(true);
        remote.muteLocalAudioStream(false);
        remote.muteLocalVideoStream(false);

        RtcEvents observer = new RtcEvents();
        BJYBRTCAdapter adapter = adapter(observer);
        adapter.joinRoom(room("room-15", "1001"));
        adapter.publish(true, true);
        assertTrue(adapter.isPublished());
        // Once publish returns, the remote has already heard that user 1001's video is available.
        assertEquals(List.of("video 1001 true"), remoteHeard);

        BJYRtcEngine.BJYVideoCanvas canvas = adapter.createVideoCanvas(false);
        // Subscribing to 2002 and playing it into the canvas is what makes the shared BRTC receive
        // its video and audio.
        adapter.subscribe("2002", true, true, 0);
        adapter.play("2002", canvas, 0);
        assertTrue(BRTC.sharedInstance().isReceivingVideo(2002));
        assertTrue(BRTC.sharedInstance().isReceivingAudio(2002));
        // Muting the remote's video gives "remote unpublished 2002" on the observer.
        remote.muteLocalVideoStream(true);

        // dispose() leaves the room, which gives "leave" on the observer and "left 1001" at the
        // remote.
        adapter.dispose();
        // The remote was already publishing, so "remote published 2002" comes right after the
        // join, before the adapter's own publish.
        assertEquals(List.of("join 0", "remote published 2002", "published 1001", "subscribed 2002",
                "remote unpublished 2002", "leave"), observer.events);
        assertEquals(List.of("video 1001 true", "left 1001"), remoteHeard);
        remote.leaveRoom();
    }

    @Test
    public void blockConfigSetsTheFrameRateUnderWhichThePublishedStreamFreezes() {
        RtcEvents observer = new RtcEvents();
        BJYBRTCAdapter adapter = adapter(observer);
        // Values are mixed strings and numbers, as the adapter is given them. Per the test's name,
        // pubFps 10 is the sent frame rate below which the published stream counts as frozen, and
        // win presumably sets how many samples are judged.
        Map<String, Object> block = new HashMap<>();
        block.put("webrtcType", 2);
        block.put("streamType", "1.0");
        block.put("videoLossRate", "20");
        block.put("audioLossRate", "30");
        block.put("pubFps", "10.0");
        block.put("subFps", "5");
        block.put("win", "3");
        adapter.setBlockConfig(List.of(block));
        adapter.joinRoom(room("room-16", "1001"));
        adapter.publish(true, true);

        BJYRtcEventObserver.LocalStreamStats stats = new BJYRtcEventObserver.LocalStreamStats();
        // 8 fps is below pubFps 10, and three pushed samples match win 3, so one "freeze up" is
        // reported, with upload true for the published side.
        stats.videoSentFps = 8;
        for (int i = 0; i < 3; i++) {
            adapter.pushLocalStreamStats(stats);
        }
        adapter.dispose();
        // No remote is in room-16, so no remote events appear.
        assertEquals(List.of("join 0", "published 1001", "freeze up", "leave"), observer.events);
    }
}
