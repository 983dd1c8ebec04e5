/*
 * Forwards seek completions from the MediaPlayer to the owning CCPlayer's caller listener, if one
 * is set.
 */
package com.quasator.player;

import android.media.MediaPlayer;

final class SeekHandler implements MediaPlayer.OnSeekCompleteListener {
	final CCPlayer owner;
	
	SeekHandler(CCPlayer ccplayer) {
		owner = ccplayer;
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
		if (owner.onSeekCompleteListener != null)
			owner.onSeekCompleteListener.onSeekComplete(mp);
	}
}
