/*
 * Stores the buffering percentage that the MediaPlayer reports into the owning CCPlayer, where
 * getBufferPercentage reads it once playback is prepared.
 */
package com.quasator.player;

import android.media.MediaPlayer;

final class BufferingHandler implements MediaPlayer.OnBufferingUpdateListener {
	final CCPlayer owner;

	BufferingHandler(CCPlayer ccplayer) {
		owner = ccplayer;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer player, int percent) {
		owner.bufferPercentage = percent;
	}
}
