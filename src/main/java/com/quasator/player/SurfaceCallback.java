/*
 * Ties the native player's life to the surface: creation stores the holder and opens any stored
 * URI, and destruction clears the holder and releases the player.
 */
package com.quasator.player;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
	final CCPlayer owner;
	
	SurfaceCallback(CCPlayer ccplayer) {
		owner = ccplayer;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		owner.surfaceHolder = holder;
		owner.openVideo();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// The URI survives this, so the next surfaceCreated opens the same source again.
		owner.surfaceHolder = null;
		if (owner.mediaPlayer != null) {
			owner.mediaPlayer.reset();
			owner.mediaPlayer.release();
			owner.mediaPlayer = null;
		}
	}
}
