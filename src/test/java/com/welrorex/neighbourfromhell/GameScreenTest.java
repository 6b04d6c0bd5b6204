/*
 * Starts the real game on a 1480 × 720 screen with no language stored. After a second it checks
 * that the game thread is alive on the language choice and that a full-width frame was drawn
 * through the Display shadow.
 */
package com.welrorex.neighbourfromhell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Display.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {
	final Play device = new Play();

	@After
	public void stop() {
		// The surface is torn down after the test so the started game does not carry over into the
		// next test.
		device.view.surfaceDestroyed(device.view.getHolder());
	}

	@Test
	public void startRunsTheGameThreadOnTheLanguageChoice() throws Exception {
		// No language is stored in this test, so the game opens on the language choice.
		device.start(1480, 720);
		device.waitMs(1000);
		assertTrue(device.view.thread.isAlive());
		assertTrue(Menu.language);
		// Reads the drawn frame through the Display shadow registered in @Config.
		Bitmap frame = ((Display) Shadow.extract(device.view)).holder.frame();
		assertNotNull(frame);
		assertEquals(1480, frame.getWidth());
		// the English button's colour in the middle of the screen
		assertEquals(0xFF204080, frame.getPixel(740, 395));
	}
}
