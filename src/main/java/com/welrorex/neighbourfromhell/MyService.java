/*
 * Installs a completion listener on the current player. When that player finishes, the listener
 * releases it, creates a looping player for whatever GameManager.sound names at that moment, and
 * applies the sound-times-music volume.
 */
package com.welrorex.neighbourfromhell;

import android.media.MediaPlayer;

/**
 * Keeps the music going: when the current player ends, GameManager.sound follows in a loop.
 */
public class MyService {
	static void Repeat() {
		GameManager.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				GameManager.mediaPlayer = MediaPlayer.create(GameManager.context2, GameManager.sound);
				GameManager.mediaPlayer.setLooping(true);
				GameManager.mediaPlayer.setVolume(GameManager.gromkost_zv * GameManager.gromkost_muz, GameManager.gromkost_zv * GameManager.gromkost_muz);
				GameManager.mediaPlayer.start();
			}
		});
	}
}
