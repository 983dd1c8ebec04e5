/*
 * Sets the owning CCPlayer's state to 5 on completion and forwards the event to the caller's
 * listener, passing the view's current MediaPlayer.
 */
package com.quasator.player;

import android.media.MediaPlayer;

final class CompletionHandler implements MediaPlayer.OnCompletionListener {
	final CCPlayer owner;
	
	CompletionHandler(CCPlayer ccplayer) {
		owner = ccplayer;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		owner.state = 5;
		if (owner.onCompletionListener != null)
			owner.onCompletionListener.onCompletion(owner.mediaPlayer);
	}
}
