/*
 * Runs the game under Robolectric with a shadowed display and plays a script of taps, drags, waits
 * and screenshots read from a file.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the device (not part of the game): starts GameScreen in Robolectric on a screen of
 * -Dsize (default 1480x720), calls the surface callbacks as the device does, and plays the script
 * -Dscript: "tap X Y", "drag DX DY", "wait MS", "shot NAME" (saved as target/play/NAME.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Display.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	GameView view;

	@Test
	public void play() throws Exception {
		String[] size = System.getProperty("size", "1480x720").split("x");
		int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
		ActivityController<GameScreen> screen = start(w, h);
		new File("target/play").mkdirs();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			String[] a = line.trim().split("\\s+");
			if (a[0].equals("tap")) {
				touch(MotionEvent.ACTION_DOWN, Float.parseFloat(a[1]), Float.parseFloat(a[2]));
				touch(MotionEvent.ACTION_UP, Float.parseFloat(a[1]), Float.parseFloat(a[2]));
				waitMs(150);
			} else if (a[0].equals("drag")) {
				float dx = Float.parseFloat(a[1]), dy = Float.parseFloat(a[2]);
				touch(MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
				for (int i = 1; i <= 10; i++) {
					touch(MotionEvent.ACTION_MOVE, w / 2f + dx * i / 10, h / 2f + dy * i / 10);
					waitMs(20);
				}
				touch(MotionEvent.ACTION_UP, w / 2f + dx, h / 2f + dy);
				waitMs(150);
			} else if (a[0].equals("wait"))
				waitMs(Long.parseLong(a[1]));
			else if (a[0].equals("shot")) {
				Bitmap frame = ((Display) Shadow.extract(view)).holder.frame();
				try (FileOutputStream out = new FileOutputStream("target/play/" + a[1] + ".png")) {
					frame.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("shot target/play/" + a[1] + ".png");
			}
		}
		view.surfaceDestroyed(view.getHolder());
		screen.pause().stop().destroy();
	}

	/** Starts GameScreen on a w x h screen and creates its surface. */
	ActivityController<GameScreen> start(int w, int h) {
		RuntimeEnvironment.setQualifiers("w" + w + "dp-h" + h + "dp-land-mdpi");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<GameScreen> screen = Robolectric.buildActivity(GameScreen.class).setup();
		view = (GameView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		return screen;
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		// Events go straight to the view, skipping the activity and window dispatch that a device
		// goes through.
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	void waitMs(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			// Queued main-thread work runs only here, every 10 ms, not continuously as on a
			// device.
			ShadowLooper.idleMainLooper();
		}
	}
}
