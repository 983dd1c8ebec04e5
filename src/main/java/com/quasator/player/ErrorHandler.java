/*
 * Sets the owning CCPlayer's state to -1 and forwards the error codes to the caller's listener;
 * returning true keeps MediaPlayer from also calling its completion listener.
 */
package com.quasator.player;

import android.media.MediaPlayer;

final class ErrorHandler implements MediaPlayer.OnErrorListener {
	final CCPlayer owner;
	
	ErrorHandler(CCPlayer ccplayer) {
		owner = ccplayer;
	}

	@Override
	public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		owner.state = -1;
		if ((owner.errorListener != null) && 
				(owner.errorListener.onError(owner.mediaPlayer, what, extra))) {

		}
		return true;
	}
}
