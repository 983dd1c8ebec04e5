/*
 * A SurfaceView that plays a video from a URI through an Android MediaPlayer and also acts as the
 * MediaPlayerControl for an optional MediaController. Loading starts only when both a URI and a
 * surface exist: setVideoURI and the surface callback each call openVideo, so whichever comes
 * second starts it. The package-private fields are shared with the handler classes, which update
 * state, prepared, duration and bufferPercentage as player events arrive and then forward them to
 * the caller's listeners. A seek requested before preparation is held in position and applied by
 * the prepared handler.
 */
package com.quasator.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.IOException;

/**
 * 视频播放器.
 */
public class CCPlayer extends SurfaceView implements MediaController.MediaPlayerControl {
	
	//用于区分手机端和pad端清晰度
	/**
	 * 手机端清晰度.
	 */
	public static final int DEFINITION_PHONE = 0;
	/**
	 * PAD端清晰度.
	 */
	public static final int DEFINITION_PAD = 1;

	private Context mContext;
	private Uri videoUri;
	private String videoPath;
	/**
	 * Set by the surface callback when the surface is created and cleared when it is destroyed;
	 * openVideo returns at once while this is null.
	 */
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	/**
	 * Last value from the buffering callback; openVideo resets it to 0 for each new source.
	 */
	int bufferPercentage;
	/**
	 * Seek target that seekTo stores before preparation; the prepared handler seeks to it only
	 * when it is positive.
	 */
	int position;
	MediaController mediaController;
	/**
	 * Internal handlers installed on every new MediaPlayer; each updates this view's fields before
	 * forwarding to the matching caller listener below.
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
	private MediaPlayer.OnPreparedListener preparedHandler = new PreparedHandler(this);
	private MediaPlayer.OnCompletionListener completionHandler = new CompletionHandler(this);
	private MediaPlayer.OnErrorListener errorHandler = new ErrorHandler(this);
	private MediaPlayer.OnSeekCompleteListener seekHandler = new SeekHandler(this);
	private MediaPlayer.OnBufferingUpdateListener bufferingHandler = new BufferingHandler(this);

	MediaPlayer.OnPreparedListener onPreparedListener;
	MediaPlayer.OnCompletionListener onCompletionListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
	
	/**
	 * Cached length in milliseconds; getDuration reuses it only while it is positive.
	 */
	int duration;
	boolean looping = false;
	/**
	 * Phase as set in this package: 0 after init or stop, 1 while preparing, 2 once prepared, 3
	 * after start, 4 after pause, 5 on completion, -1 after an error.
	 */
	int state = 0;
	/**
	 * Gates pause, start, seekTo and getBufferPercentage; it is false from openVideo until the
	 * prepared handler sets it.
	 */
	boolean prepared;

	public CCPlayer(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	public CCPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
		initialize();
	}

	public CCPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
	}

	private void initialize() {
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		state = 0;
		requestFocus();
	}

	public void setCCVideoPath(String userId, String videoId) {
		setCCVideoPath(userId, videoId, 0);
	}
	
	/**
	 * 设置视频播放地址.
	 * @param userId 帐号ID.
	 * @param videoId 视频ID.
	 * @param definition 清晰度<br>
	 * DEFINITION_PHONE:手机端视频<br>
	 * DEFINITION_PAD:PAD端视频<br>
	 */
	public void setCCVideoPath(String userId, String videoId, int definition) {
		// A definition other than the two constants leaves videoPath unchanged, so the previously
		// set path is parsed and opened again.
		if(definition == DEFINITION_PHONE) {
			videoPath = "http://union.video.example/file/"+userId+"/"+videoId+".mp4";
		}else if(definition == DEFINITION_PAD) {
			// The PAD choice uses the same address plus one query parameter.
			videoPath = "http://union.video.example/file/"+userId+"/"+videoId+".mp4"+"?shdtype=pad";
		}
		setVideoURI(Uri.parse(videoPath));
	}

	/**
	 * 设置视频播放地址.
	 */
	public void setVideoPath(String path) {
		videoPath = path;
		setVideoURI(Uri.parse(videoPath));
	}
	
	/**
	 * 设置视频播放路径.
	 */
	public void setVideoURI(Uri uri) {
		videoUri = uri;
		// Without a surface this only stores the URI; surfaceCreated later calls openVideo with
		// it.
		openVideo();
	}

	final void openVideo() {
		if ((videoUri == null) || (surfaceHolder == null)) {
			return;
		}
		// The previous player is released first, so the view holds at most one native player when
		// the source changes or the surface is recreated.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		try {
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setOnPreparedListener(preparedHandler);
			mediaPlayer.setOnCompletionListener(completionHandler);
			mediaPlayer.setOnErrorListener(errorHandler);
			mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
			mediaPlayer.setOnSeekCompleteListener(seekHandler);
			bufferPercentage = 0;
			mediaPlayer.setDataSource(mContext, videoUri);
			// prepared stays false until the prepared handler runs, so control calls during async
			// preparation are ignored or, for seeks, deferred.
			prepared = false;
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			state = 1;
			// Returns at once; preparation finishes in the prepared handler, which also starts
			// playback.
			mediaPlayer.prepareAsync();
			updateMediaController();
		} catch (IOException ex) {
			// A failed setDataSource marks the error state and reports MEDIA_ERROR_UNKNOWN with
			// extra 0 to the caller's error listener, if one is set.
			state = -1;
			if (errorListener != null)
				errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			state = -1;
			if (errorListener != null)
				errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * 设置播放器控制器.
	 * @param controller 播放器控制器MediaController.
	 */
	public void setMediaController(MediaController controller) {
		// The old controller is hidden so it does not stay on screen after being replaced.
		if (mediaController != null) {
			mediaController.hide();
		}
		mediaController = controller;
		updateMediaController();
	}

	/**
	 * 绑定并启用播放器控制器MediaController.
	 */
	private void updateMediaController() {
		// Binding waits for a player, so a controller set before any source is bound when
		// openVideo runs.
		if ((mediaPlayer != null) && (mediaController != null)) {
			mediaController.setMediaPlayer(this);
			mediaController.setAnchorView(this);
			mediaController.setEnabled(true);
		}
	}

	/**
	 * 准备监听器.
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	/**
	 * 播放结束监听器.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	/**
	 * 播放错误监听器.
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		errorListener = l;
	}

	/**
	 * 播放时拖动结束监听器.
	 */
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		onSeekCompleteListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps toggle the controller only once preparation has finished and no error occurred;
		// returning false leaves the event unconsumed.
		boolean valid = ((mediaPlayer != null) && (state != -1) && (state != 0) && (state != 1));
		if ((valid) && (mediaController != null)) {
			if (mediaController.isShowing())
				mediaController.hide();
			else
				mediaController.show();
		}
		return false;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		// Before preparation 0 is reported, so the controller shows no buffered region.
		if (mediaPlayer != null && prepared)
			return bufferPercentage;
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (mediaPlayer != null)
			return mediaPlayer.getCurrentPosition();
		return 0;
	}

	@Override
	public int getDuration() {
		if (mediaPlayer != null) {
			// Only a positive cache is reused; 0 or a negative value makes every call ask the
			// player again.
			if (duration > 0)
				return duration;
			duration = mediaPlayer.getDuration();
			return this.duration;
		}
		// With no player the cache becomes -1, so the next player's length is read fresh.
		duration = -1;
		return this.duration;
	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer != null)
			return mediaPlayer.isPlaying();
		return false;
	}

	@Override
	public void pause() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.pause();
			state = 4;
		}
	}

	@Override
	public void seekTo(int msec) {
		// Before preparation the target is kept for the prepared handler; for example
		// seekTo(30000) while loading makes playback start 30 seconds in.
		if (mediaPlayer != null && prepared)
			mediaPlayer.seekTo(msec);
		else
			position = msec;
	}

	@Override
	public void start() {
		if (mediaPlayer != null & prepared) {
			mediaPlayer.start();
			state = 3;
		}
	}

	/**
	 * 设置循环播放，如果设置为true循环播放，否则只播放一遍停止.
	 */
	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/**
	 * 停止播放，若要再播放需要重新设置播放路径.
	 */
	public void stopPlayback() {
		// The URI is kept, so setVideoURI or a newly created surface can open the source again.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			state = 0;
			state = 0;
			mediaPlayer = null;
		}
	}
}
