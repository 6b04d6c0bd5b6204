/*
 * add loads a resource into the shared SoundPool and appends its frame and the returned id at the
 * same index, with n kept at the last index (-1 while empty). Play looks up an id by that index,
 * Play2 sets the volume from the distance to the screen centre, and PlayS plays only when the
 * point is on screen.
 */
package com.welrorex.neighbourfromhell;

import java.util.ArrayList;

/**
 * Plays SoundPool sounds at the sound volume, quieter the farther the source is from the middle
 * of the screen. As a cue list of a route point it holds the frames and sounds to play on them.
 */
public class Sound {
	/**
	 * frame and id are parallel lists: entry i pairs a frame with the SoundPool id loaded for it.
	 */
	ArrayList<Integer> frame = new ArrayList<Integer>();
	ArrayList<Integer> id = new ArrayList<Integer>();
	int n = -1;

	/**
	 * Returns this so a route point's cues can be chained in one expression.
	 */
	Sound add(int frame, int res) {
		this.frame.add(frame);
		id.add(GameManager.soundss.load(GameManager.context2, res, 1));
		n++;
		return this;
	}

	void Play(int i, int x, int y) {
		Play2(id.get(i), x, y);
	}

	void Play2(int id, int x, int y) {
		// x and y are world coordinates; adding the camera offsets GameManager.x and y turns them
		// into screen coordinates.
		double d = Math.hypot(x + GameManager.x - GameManager.width / 2.0, y + GameManager.y - GameManager.height / 2.0);
		// Volume falls linearly with distance and bottoms out at 0.2 from 0.8 screen widths on. On
		// a 1480 px screen, a source 740 px from the centre plays at 1 - 740/1480 = half the sound
		// volume.
		float v = (float) (GameManager.gromkost_zv * Math.max(0.2, 1 - d / GameManager.width));
		GameManager.soundss.play(id, v, v, 0, 0, 1);
	}

	void PlayS(int id, int x, int y) {
		if (x + GameManager.x >= 0 && x + GameManager.x < GameManager.width && y + GameManager.y >= 0 && y + GameManager.y < GameManager.height)
			Play2(id, x, y);
	}
}
