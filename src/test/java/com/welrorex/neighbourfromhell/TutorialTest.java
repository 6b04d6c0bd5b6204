/*
 * house builds the activity under Robolectric for a given screen size, starts a Potok loader,
 * creates a GameManager and calls GameStart, with no game thread running. The tests then dispatch
 * touches themselves and call gm.Touch. act and idle advance only Wody, so Sosed stays put unless
 * a test updates him. wholeTutorialEndsTheLevelAt100 is the exception: it runs the real thread
 * through Play and waits on it.
 */
package com.welrorex.neighbourfromhell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The house of level 0. Most tests build the level with GameStart and call what the game thread
 * calls (Touch, wody.update, sosed.update) on the test thread, with no game thread running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Display.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {
	GameView view;
	GameManager gm;
	Play device;

	@Before
	public void clean() {
		MenuTest.reset();
	}

	@After
	public void stop() {
		// With a started device, tearing the surface down ends the game; otherwise only the loader
		// thread that house started needs interrupting.
		if (device != null)
			device.view.surfaceDestroyed(device.view.getHolder());
		else
			GameView.mPotok.interrupt();
	}

	/** Level 0 built by GameStart on a w x 720 screen; Wody has said hello. */
	void house(int w) {
		house(w, 720);
	}

	void house(int w, int h) {
		// mdpi makes 1 dp equal 1 px, so the configuration is exactly w × h pixels in landscape.
		RuntimeEnvironment.setQualifiers("w" + w + "dp-h" + h + "dp-land-mdpi");
		// Every media source reports a 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Activity a = Robolectric.buildActivity(GameScreen.class).setup().get();
		view = (GameView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// The screen size is set directly before the GameManager is built.
		GameManager.width = w;
		GameManager.height = h;
		// A fresh loader for each house, since the previous test's loader was interrupted.
		GameView.mPotok = new Potok();
		GameView.mPotok.start();
		gm = view.thread = new GameManager(view.getHolder(), a);
		GameManager.start = true;
		gm.GameStart();
		// One tick per update, so a walk advances by exactly xSpeed each time.
		GameManager.n_draw = 1;
		idle();
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime, with meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A tap on the screen, handled by the game's Touch. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Touch is called here because no game thread is running to call it.
		gm.Touch();
	}

	/** Aim, act, and let Wody finish. */
	void act(float x, float y) {
		tap(x, y);
		tap(x, y);
		idle();
	}

	void idle() {
		// Runs at most 1000 updates. privet is included so that a fresh house finishes its hello.
		// The check fails if he is still walking, acting or in a door.
		for (int i = 0; i < 1000 && (Wody.privet || Wody.auto || Wody.action || Wody.pakost); i++)
			gm.wody.update();
		assertFalse(Wody.auto || Wody.action || Wody.pakost || Wody.door);
	}

	void holdGlue() {
		// Two taps on the first inventory slot select the glue, id 1, and put it on the cursor.
		tap(348, 670);
		tap(348, 670);
		assertTrue(GameManager.curs_obj);
		assertEquals(1, Wody.obj_inv_id);
	}

	@Test
	public void wodyWalksToATappedFloorPointOnly() {
		house(1480);
		act(592, 400); // empty wall above the floor band
		assertEquals(1, Cursor.a);
		// Kind 1 leaves him at his starting x, 300.
		assertEquals(300, Wody.x);
		tap(592, 582);
		assertEquals(2, Cursor.a);
		assertFalse("the first tap only aims", Wody.auto);
		tap(592, 582);
		gm.wody.update();
		assertTrue(Wody.xSpeed > 0);
		idle();
		// He stops with his left edge at 592 - 35, his 70 px frame centred on the tap.
		assertEquals(592 - 35, Wody.x);
		assertEquals(1, Wody.lvl);
		assertEquals(1, Wody.room);
	}

	@Test
	public void glueFromTheCabinetArmsTheBinocularsOnly() {
		house(1480);
		LevelObject cabinet = Level.obj.get(0), binoculars = Level.obj.get(1), closet = Level.obj.get(2);
		// Searching the cabinet gives the glue, id 1, and empties the cabinet.
		act(113, 484);
		assertEquals(4, Cursor.a);
		assertEquals(1, Wody.invent);
		assertEquals(1, Wody.inventory.get(0).id);
		assertEquals(0, cabinet.n);
		act(113, 484); // searched again: empty
		assertEquals(1, Wody.invent);

		holdGlue();
		act(697, 498); // glue on the closet: wrong item
		assertEquals(10, Cursor.a);
		assertFalse(GameManager.curs_obj);
		assertEquals(1, Wody.invent);
		// Wrong target: the item is kept, the closet is not spoiled and Wody is not hidden.
		assertFalse(closet.pakost || Wody.hide);

		holdGlue();
		// For the binoculars on floor 2 he first walks to the floor-1 kitchen stairs at 1045 and
		// waits in the door.
		tap(1337, 264);
		tap(1337, 264);
		assertEquals(10, Cursor.a);
		for (int i = 0; i < 200 && !Wody.door; i++)
			gm.wody.update();
		assertEquals("into the stairs to the kitchen", 1045, Wody.x);
		idle();
		assertEquals(2, Wody.lvl);
		assertEquals(1, Wody.room);
		assertTrue(binoculars.pakost);
		assertEquals(0, Wody.invent);
	}

	@Test
	public void hiddenWodyIsUnseenAndCaughtOnceOut() {
		house(1480);
		act(697, 498);
		assertEquals(5, Cursor.a);
		assertTrue(Wody.hide);
		// the neighbour comes into the hall
		Sosed.lvl = 1;
		Sosed.room = 2;
		Sosed.x = Level.wx(900);
		// Hidden, he is not caught even in Sosed's room.
		gm.wody.update();
		assertFalse(Wody.pipec);
		// Two taps send him out of the closet, which clears hide; the next update finds him in
		// Sosed's room and catches him.
		tap(900, 600);
		tap(900, 600);
		gm.wody.update();
		assertFalse(Wody.hide);
		assertTrue(Wody.pipec);
		assertFalse(Wody.auto);
		for (int i = 0; i < 300 && !Wody.game_over; i++)
			gm.sosed.update();
		assertTrue("the catch sheet ends the game", Wody.game_over);
	}

	@Test
	public void neighbourFallsForTheGluedBinoculars() {
		house(1480);
		LevelObject binoculars = Level.obj.get(1);
		binoculars.pakost = true;
		for (int i = 0; i < 3000 && Sosed.pakosti == 0; i++)
			gm.sosed.update();
		// The binoculars prank in level 0 gives zlost 1000 and 25 progress.
		assertEquals(1, Sosed.pakosti);
		assertEquals(1000, Sosed.zlost);
		assertEquals(25, GameManager.plus_progress);
		assertTrue(binoculars.pakost_bila);
		assertFalse(binoculars.pakost);
		assertEquals(2, Sosed.lvl);
	}

	@Test
	public void neighbourTakesTheStairsToTheOtherFloor() {
		house(1480);
		// on floor 1, heading for the binoculars in the kitchen
		Sosed.tochka_puti = Level.put.get(1);
		Sosed.tochka = 2;
		Sosed.walkX = Sosed.tochka_puti.x;
		Sosed.walk_lvl = 2;
		Sosed.walk_room = 1;
		Sosed.lvl = 1;
		Sosed.room = 2;
		Sosed.x = Level.wx(900);
		for (int i = 0; i < 500 && Sosed.lvl == 1; i++)
			gm.sosed.update();
		assertEquals(2, Sosed.lvl);
		assertEquals(1, Sosed.room);
		// He comes out at the floor-2 kitchen stairs (1034, y 157) with goout set.
		assertEquals(1034, Sosed.x);
		assertEquals(157, Sosed.y);
		assertTrue(Sosed.goout);
		for (int i = 0; i < 500 && !Sosed.action; i++)
			gm.sosed.update();
		assertEquals(Sosed.tochka_puti.x_action, Sosed.x);

		Sosed.walk_lvl = 1; // the bedroom stairs down; not while he is ready
		Sosed.x = Level.wx(426);
		// Sosed_lvlDoors does nothing while ready is set. Once ready, goat and goout are cleared,
		// it takes him down to floor 1 at 434, y 435.
		Level.Sosed_lvlDoors();
		assertEquals(2, Sosed.lvl);
		Sosed.ready = Sosed.goat = Sosed.goout = false;
		Level.Sosed_lvlDoors();
		assertEquals(1, Sosed.lvl);
		assertEquals(1, Sosed.room);
		assertEquals(434, Sosed.x);
		assertEquals(435, Sosed.y);
	}

	@Test
	public void levelDigitsAreFloorRoomAndObject() {
		house(1480);
		assertEquals(111, Level.lvl(113, 484)); // cabinet
		assertEquals(212, Level.lvl(1337, 264)); // binoculars
		assertEquals(123, Level.lvl(697, 498)); // closet
		assertEquals(134, Level.lvl(1344, 563)); // yard
		assertEquals(225, Level.lvl(360, 300)); // bed
		assertEquals(110, Level.lvl(592, 582));
		assertEquals(0, Level.lvl(592, 700)); // below the house
		// Nine objects inserted in front make the cabinet the tenth, so its point now reads 110.
		for (int i = 0; i < 9; i++)
			Level.obj.add(0, new LevelObject(0, 0, 1, 1, 1));
		assertEquals("objects from the 10th on have no digit", 110, Level.lvl(113, 484));
	}

	@Test
	public void cameraDragIsClampedOnANarrowScreen() {
		house(1280);
		// At 1280 px the 1480 px house is offset by -200, and world coordinates shift with it.
		assertEquals(-200, GameManager.x_sdvig);
		assertEquals(111, Level.lvl(113 - 200, 484));
		// Drags add up and are clamped to 0..200: first 150, then 150 + 100 capped at 200, then
		// 200 - 500 raised to 0.
		int[] drags = { 150, 100, -500 }, expected = { 150, 200, 0 };
		for (int i = 0; i < 3; i++) {
			touch(MotionEvent.ACTION_DOWN, 640, 360);
			touch(MotionEvent.ACTION_MOVE, 640 + drags[i], 380);
			touch(MotionEvent.ACTION_UP, 640 + drags[i], 380);
			assertFalse("a drag is no tap", GameManager.touch);
			gm.Touch();
			assertEquals(expected[i], GameManager.x);
			assertEquals(0, GameManager.y);
			assertEquals(0, GameView.x, 0);
		}
	}

	@Test
	public void tutorialStepCompletesOnlyOnItsTarget() {
		house(1480);
		Obuchenie_action walk = new Obuchenie_action("", 592, 582, 2);
		for (float x : new float[] { 300, 300, 592, 592 }) {
			touch(MotionEvent.ACTION_DOWN, x, 582);
			touch(MotionEvent.ACTION_UP, x, 582);
			gm.Touch_ob(walk);
			// i_plus must be true exactly when the tap is on the step's point and Wody is walking.
			assertEquals(x == 592 && Wody.auto, gm.i_plus);
		}
		assertTrue(Wody.auto);
	}

	@Test
	public void wholeTutorialEndsTheLevelAt100() throws Exception {
		MenuTest.store("language", "2");
		device = new Play();
		device.start(1480, 720);
		view = device.view;
		gm = view.thread;
		MenuTest.waitFor(() -> Menu.lvl1 != null, 5000);
		// tap0 only dispatches the touch; the running game thread calls Touch itself.
		tap0(Menu.lvl1.x + 10, Menu.lvl1.y + 10);
		MenuTest.waitFor(() -> GameManager.obuchenie && gm.step == 1, 10000);
		// Each pair is an aim followed by an act: walk, search the cabinet, select the glue, glue
		// the binoculars, hide in the closet, go to the yard. Every tap must advance the step by
		// one.
		int[][] steps = { { 592, 582 }, { 592, 582 }, { 113, 484 }, { 113, 484 }, { 348, 670 }, { 348, 670 }, { 1337, 264 }, { 1337, 264 },
				{ 697, 498 }, { 697, 498 }, { 1344, 563 }, { 1344, 563 } };
		for (int i = 0; i < steps.length; i++) {
			int step = i + 2;
			tap0(steps[i][0], steps[i][1]);
			// The wait also ends on the end screen, so a failing step reports its number instead
			// of timing out.
			MenuTest.waitFor(() -> gm.step == step || GameManager.game_out_menu, 20000);
			assertEquals("step " + i, step, gm.step);
		}
		assertTrue(Wody.out);
		assertTrue(Level.obj.get(1).pakost);
		// Level 0 ends at full progress with all 4 pranks stored, and the applause plays.
		MenuTest.waitFor(() -> "4".equals(GameScreen.getSetting("max_pac0")) && "/4".equals(Menu.pac_ob), 5000);
		assertFalse(GameManager.obuchenie);
		assertEquals(100, GameManager.progress_lvl);
		assertEquals("100", GameScreen.getSetting("level0"));
		assertEquals("4", GameScreen.getSetting("pac0"));
		MenuTest.waitFor(() -> shadowOf(GameManager.soundss).wasResourcePlayed(R.raw.applause), 3000);
	}

	/** A tap for the game thread. */
	void tap0(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}
}
