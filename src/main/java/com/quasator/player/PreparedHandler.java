/*
 * Runs when async preparation finishes: marks the player state, notifies the caller, applies any
 * deferred seek, starts playback with the chosen looping, shows the controller and caches the
 * duration.
 */
package com.quasator.player;

import android.media.MediaPlayer;

final class PreparedHandler implements MediaPlayer.OnPreparedListener {
	final CCPlayer owner;
	
	PreparedHandler(CCPlayer ccplayer) {
		owner = ccplayer;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		owner.state = 2;
		if (owner.onPreparedListener != null)
			owner.onPreparedListener.onPrepared(mediaPlayer);
		if (owner.position > 0)
			mediaPlayer.seekTo(owner.position);
		mediaPlayer.start();
		mediaPlayer.setLooping(owner.looping);
		if (owner.mediaController != null)
			owner.mediaController.show();
		// prepared is set only after start, so control calls made from the caller's onPrepared
		// still see it as false.
		owner.prepared = true;
		owner.duration = mediaPlayer.getDuration();
	}
}
