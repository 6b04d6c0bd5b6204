/*
 * Builds level 1 through TutorialTest's helpers. clean names the route points by their index,
 * after places Sosed at the end of an action, and tick and until run both updates on the test
 * thread up to a limit. The prank tests record passing states in boolean arrays inside the until
 * condition, because those states are gone by the time the condition holds. gameRun calls the
 * private game loop by reflection on a thread of its own and checks that the level ended.
 */
package com.welrorex.neighbourfromhell;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Level 1 on the 1480 x 720 reference screen (screen = world): each prank kind, the route rules
 * they rest on, the paged inventory and the endings. Like TutorialTest, the level is built by
 * GameStart and the test calls what the game thread calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Display.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Level1Test {
	final TutorialTest t = new TutorialTest();
	GameManager gm;
	Sosed s;
	Putevie_tochki table, tv, armchair, shelf, window, mirror, wardrobe;

	@Before
	public void clean() {
		MenuTest.reset();
		Level.n_level = 1;
		t.house(1480);
		gm = t.gm;
		s = gm.sosed;
		// The table point is reached through the fridge point's tochka link; the other points are
		// consecutive entries 3 to 8 of Level.put.
		table = Level.put.get(2).tochka;
		tv = Level.put.get(3);
		armchair = Level.put.get(4);
		shelf = Level.put.get(5);
		window = Level.put.get(6);
		mirror = Level.put.get(7);
		wardrobe = Level.put.get(8);
	}

	@After
	public void stop() {
		GameView.mPotok.interrupt();
	}

	/** One tick of updateObjects. */
	void tick() {
		// Wody is updated first, then Sosed.
		gm.wody.update();
		gm.sosed.update();
	}

	void until(BooleanSupplier c, int ticks) {
		// The condition is checked before each tick, so the loop stops as soon as it holds; if it
		// still fails after the given number of ticks, the assertion fails.
		for (int i = 0; i < ticks && !c.getAsBoolean(); i++)
			tick();
		assertTrue(c.getAsBoolean());
	}

	/** The neighbour is on the last frame of his action at p, the route's point n (1-based). */
	void after(Putevie_tochki p, int n) {
		// Sets every field his route step reads: he stands at p's action spot, not walking, acting
		// with repeat 1 and on the last frame, so the next Sosed.update moves him on from p.
		Sosed.tochka_puti = p;
		Sosed.tochka = n;
		// Floor and room come from the digits of Level.lvl at p's object, the same way the game
		// samples rooms.
		int v = Level.lvl(p.obj.x, p.obj.y);
		Sosed.lvl = Sosed.walk_lvl = v / 100;
		Sosed.room = Sosed.walk_room = v / 10 % 10;
		Sosed.x = p.x_action;
		Sosed.y = p.y_action;
		Sosed.xSpeed = 0;
		Sosed.auto = false;
		Sosed.action = Sosed.cont = true;
		s.repeat = 1;
		s.n = 2;
		Sosed.currentFrame = Sosed.maxFrame;
	}

	/** Whether he is playing p's prank sheet at p. */
	static boolean prank(Putevie_tochki p) {
		// action is also true during p's normal action, so the prank is recognised by its key and
		// by his standing at the prank's x.
		return Sosed.action && Sosed.tochka_puti == p && Sosed.key == p.key_pac_action && Sosed.x == p.x_pac_action;
	}

	@Test
	public void brokenTvIsRepairedAndShowsItsSheetAgain() {
		LevelObject set = tv.obj;
		// The tap shows the cursor kind for the TV before act sends Wody there.
		t.tap(190, 535);
		assertEquals(15, Cursor.a);
		t.act(190, 535);
		assertTrue(set.pakost);
		// The prank swaps the TV to its broken sheet of 2 columns; the repair later restores the
		// 4-column TV sheet.
		assertEquals(2, set.BMP_COLUMNS_);
		assertTrue(set.bmp.sameAs(Picture.Obrezat_uroven(R.drawable.tv_broken)));
		t.act(1300, 600); // back to the yard
		// He starts from the end of his table action, point 3, with the TV ahead.
		after(table, 3);
		boolean[] seen = new boolean[2];
		until(() -> {
			seen[0] |= prank(tv);
			// repar together with key_rep is his repair sheet.
			seen[1] |= Sosed.repar && Sosed.key == s.key_rep && Sosed.tochka_puti == tv;
			return set.pakost_bila;
		}, 600);
		assertTrue("prank sheet", seen[0]);
		assertTrue("repair sheet", seen[1]);
		assertFalse(set.pakost);
		// One prank adds 15 to plus_progress.
		assertEquals(15, GameManager.plus_progress);
		assertEquals(4, set.BMP_COLUMNS_);
		assertTrue(set.bmp.sameAs(Picture.Obrezat_uroven(R.drawable.tv)));
		// After the repair he goes on to the armchair.
		assertSame(armchair, Sosed.tochka_puti);
	}

	@Test
	public void marblesAreNoticedOnTheWayRepairedAndHeGoesOn() {
		Putevie_tochki carpet = Level.walk_put.get(0);
		carpet.obj.pakost = true;
		after(table, 3); // down the kitchen stairs to the TV, past the carpet
		// wnimanie rises when he notices the carpet on the way.
		until(() -> s.wnimanie, 300);
		assertEquals(1, Sosed.lvl);
		// He stops at the carpet's approach spot on floor 1 while walk_tochka keeps the TV he was
		// heading for, and the surprise sheet has BMP_COLUMNS_podhod frames.
		assertEquals(carpet.x_podhod, Sosed.x);
		assertSame(carpet, Sosed.tochka_puti);
		assertSame(tv, Sosed.walk_tochka);
		assertTrue("surprise sheet", Sosed.bmp.sameAs(Picture.Obrezat_uroven_code(carpet.res_udivlen1)));
		assertEquals(carpet.BMP_COLUMNS_podhod - 1, Sosed.maxFrame);
		boolean[] seen = new boolean[2];
		// walk_tochka is cleared once the detour ends; he is then expected back on his way to the
		// TV and acting there.
		until(() -> {
			seen[0] |= Sosed.agry && Sosed.x == carpet.x;
			seen[1] |= Sosed.repar && Sosed.key == s.key_rep;
			return Sosed.walk_tochka == null;
		}, 300);
		assertTrue("angry at the carpet", seen[0]);
		assertTrue("repair sheet", seen[1]);
		assertTrue(carpet.obj.pakost_bila && !carpet.obj.pakost);
		assertEquals(1, Sosed.pakosti);
		assertEquals(15, GameManager.plus_progress);
		assertSame(tv, Sosed.tochka_puti);
		until(() -> Sosed.action && Sosed.x == tv.x_action, 200);
	}

	@Test
	public void pepperInTheFridgeSpoilsHisSandwichAtTheTable() {
		Putevie_tochki fridge = Level.put.get(2);
		// Taking from the kitchen shelf gives the pepper, and two taps on the first inventory slot
		// select it.
		t.act(1215, 225); // the kitchen shelf
		t.tap(348, 670);
		t.tap(348, 670);
		assertEquals(2, Wody.obj_inv_id); // pepper in hand
		t.act(800, 270);
		// The pepper spoils the fridge's inventory item, not the fridge: arrive's kind-10 branch
		// when the object holds an item.
		assertTrue(fridge.obj.invent.pakost);
		assertFalse(fridge.obj.pakost);
		// The pepper is used up and the inventory is empty.
		assertEquals(0, Wody.invent);
		t.act(1300, 600);
		after(Level.put.get(1), 2); // leaves the bathroom for the fridge
		boolean[] seen = new boolean[2];
		until(() -> {
			seen[0] |= Sosed.action && Sosed.tochka_puti == fridge;
			seen[1] |= prank(table);
			return Sosed.pakosti == 1;
		}, 600);
		assertTrue("his action at the fridge", seen[0]);
		assertTrue("the prank at the table", seen[1]);
		assertTrue(table.obj.pakost_bila);
		// The prank is credited to the table, where the spoiled item is used, not to the fridge,
		// whose item count is 0 once he has taken it.
		assertFalse(fridge.obj.pakost_bila);
		assertEquals(0, fridge.obj.invent.n);
		assertEquals(15, GameManager.plus_progress);
	}

	@Test
	public void gluedArmchairAngersHimAndTheMissingRemoteCountsWithTheBonus() {
		t.act(735, 495); // the remote from the hall shelf
		// Taking the remote empties the shelf, and the empty shelf is the shelf's prank.
		assertTrue(shelf.obj.predmet_bil);
		assertEquals(0, shelf.obj.n);
		t.act(1300, 600);
		armchair.obj.pakost = true; // glue
		// He starts from the end of the TV action, point 4, with the armchair ahead.
		after(tv, 4);
		boolean[] seen = new boolean[3];
		until(() -> {
			seen[0] |= prank(armchair);
			seen[1] |= Sosed.agry && Sosed.tochka_puti == armchair;
			seen[2] |= prank(shelf);
			return Sosed.pakosti == 2;
		}, 600);
		assertTrue("armchair prank sheet", seen[0]);
		assertTrue("angry", seen[1]);
		assertTrue("shelf prank sheet", seen[2]);
		assertTrue(armchair.obj.pakost_bila && shelf.obj.pakost_bila);
		// 15 each, and 3 more for the remote while still angry from the glue
		assertEquals(33, GameManager.plus_progress);
		// pakosti_podr counts the one bonus.
		assertEquals(1, Sosed.pakosti_podr);
	}

	@Test
	public void aPovtorPointReplaysItsActionAfterThePrank() {
		shelf.povtor = true;
		shelf.obj.pakost = true;
		after(armchair, 5);
		// Unlike the other tests, each tick here also draws Sosed on an offscreen 1480 × 720
		// canvas.
		Canvas c = new Canvas(Bitmap.createBitmap(1480, 720, Bitmap.Config.ARGB_8888));
		until(() -> {
			s.onDraw(c);
			return Sosed.pakosti == 1;
		}, 600);
		until(() -> {
			s.onDraw(c);
			// After the prank is counted, he must play key_action at the same shelf within 100
			// ticks.
			return Sosed.action && Sosed.key == Sosed.key_action;
		}, 100);
		assertSame(shelf, Sosed.tochka_puti);
	}

	@Test
	public void firecrackerSendsHimToTheDoorFlagUpRunningUntilTheWindow() {
		Putevie_tochki alarm = Level.walk_alarm.get(0);
		t.act(1400, 570); // the firecracker from the bin (above the pause button)
		after(armchair, 5);
		// Three ticks into his walk from the armchair before the item is used.
		for (int i = 0; i < 3; i++)
			tick();
		// Two taps on the slot use the instant item, which sets m_pakost; Wody's next update
		// removes it from the inventory.
		t.tap(348, 670);
		t.tap(348, 670);
		assertTrue(Wody.m_pakost);
		tick();
		assertEquals(0, Wody.invent);
		// He is sent to the first alarm point, and the shelf he was heading for is kept in
		// interrupted_tochka.
		assertSame(alarm, Sosed.tochka_puti);
		assertSame(shelf, s.interrupted_tochka);
		boolean[] seen = new boolean[3];
		until(() -> {
			seen[0] |= prank(alarm);
			return Sosed.pakosti == 1;
		}, 300);
		assertTrue(seen[0]);
		// After the alarm prank the flag is up and danger is set, and he goes back to the kept
		// shelf, which clears interrupted_tochka.
		assertTrue(alarm.flag.on);
		assertTrue(s.danger);
		assertSame(shelf, Sosed.tochka_puti);
		assertNull(s.interrupted_tochka);
		until(() -> {
			// A speed above 8 counts as running.
			seen[1] |= Math.abs(Sosed.xSpeed) > 8 && Sosed.tochka_puti == shelf;
			seen[2] |= Sosed.action && Sosed.tochka_puti == window;
			return Sosed.tochka_puti == mirror;
		}, 400);
		assertTrue("runs back", seen[1]);
		assertTrue("the window while the flag is up", seen[2]);
		// By the time he reaches the mirror, the flag is down and danger is cleared.
		assertFalse(alarm.flag.on);
		assertFalse(s.danger);
	}

	@Test
	public void routeSkipsTheWindowWhileTheFlagIsDownAndPassesTheMirrorToTheLastPoint() {
		// He starts from the end of the shelf action, point 6.
		after(shelf, 6);
		tick();
		assertSame(mirror, Sosed.tochka_puti);
		boolean[] acted = new boolean[1];
		until(() -> {
			acted[0] |= Sosed.action && Sosed.tochka_puti == mirror;
			return Sosed.tochka_puti != mirror;
		}, 200);
		// He walks past the mirror without acting and reaches the wardrobe as point 9; from there
		// the next point is route point 1.
		assertFalse(acted[0]);
		assertSame(wardrobe, Sosed.tochka_puti);
		assertEquals(9, Sosed.tochka);
		after(wardrobe, 9);
		tick();
		assertSame(Level.put.get(0), Sosed.tochka_puti);
		assertEquals(1, Sosed.tochka);
	}

	@Test
	public void sixItemsPageByTheArrowsNotPastTheEnds() {
		// The six objects' items are added directly, without searching.
		for (LevelObject o : Level.obj)
			if (o.predmet != null)
				Wody.inventory.add(o.predmet);
		assertEquals(6, Wody.inventory.size());
		Wody.invent = 6;
		// 160 and 650 are the left and right arrows. The page stays within 0 and 1, so a second
		// right tap, and left taps on page 0, change nothing.
		int[] arrows = { 160, 650, 650, 160, 160 }, pages = { 0, 1, 1, 0, 0 };
		for (int i = 0; i < arrows.length; i++) {
			t.tap(arrows[i], 670);
			assertEquals("tap " + i, pages[i], gm.invent0);
		}
		// The slot at 348 holds the first item on page 0 and item 1 on page 1.
		t.tap(650, 670);
		t.tap(348, 670);
		assertEquals(Wody.inventory.get(1).id, Wody.obj_videlen);
	}

	/** Runs the game loop, GameRun, until it ends the level. */
	void gameRun() throws Exception {
		// GameRun is private and is called by reflection.
		Method m = GameManager.class.getDeclaredMethod("GameRun");
		m.setAccessible(true);
		GameManager.runing = true;
		GameManager.game_out_menu = false;
		Thread run = new Thread(() -> {
			try {
				m.invoke(gm);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		run.start();
		// The loop gets 5 s to end the level by itself. Clearing runing afterwards stops a loop
		// that did not end, and the second join waits for it before the assertion.
		run.join(5000);
		boolean ended = !run.isAlive();
		GameManager.runing = false;
		run.join();
		assertTrue("the level ended", ended && GameManager.game_out_menu);
	}

	@Test
	public void onA1920ScreenWodyAndTheNeighbourAreTwiceTheirSizeOnTheirFloors() {
		// Stops the loader of the 1480 px house before house starts another for 1920 × 1080.
		stop();
		t.house(1920, 1080);
		// At 1080 px height draw_k is 2.
		assertEquals(2, GameManager.draw_k, 0);
		// frames of 70 x 120 and 90 x 150 design px, each drawn from y to y + height * draw_k
		assertEquals(140, Math.round(Wody.width * GameManager.draw_k));
		assertEquals(Level.wy(625), Math.round(Wody.y + Wody.height * GameManager.draw_k));
		assertEquals(300, Math.round(Sosed.height * GameManager.draw_k));
		// Sosed's feet must be within 8 px of the floor-2 line.
		assertEquals(Level.wy(344), Sosed.y + Sosed.height * GameManager.draw_k, 8);
		// the house at the same scale: floor 1's line, design y 626..635
		Bitmap frame = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		t.gm.level.onDraw(new Canvas(frame));
		assertEquals(0xFF5A4030, frame.getPixel(960, Level.wy(630) + GameManager.y));
	}

	@Test
	public void levelEndsOnAllPranksFullProgressLeavingAndCatch() throws Exception {
		// With all pranks done, the loop adds plus_progress to progress_lvl (60 + 3 = 63), zeroes
		// it and puts the camera at 400 - Wody.x.
		Sosed.pakosti = Level.max_pac;
		GameManager.progress_lvl = 60;
		GameManager.plus_progress = 3;
		gameRun();
		assertEquals(63, GameManager.progress_lvl);
		assertEquals(0, GameManager.plus_progress);
		assertFalse(Wody.game_over);
		assertEquals(400 - Wody.x, GameManager.x);

		// 99 + 5 is capped at 100, which ends the level and sets pakosti to max_pac.
		Sosed.pakosti = 2;
		GameManager.progress_lvl = 99;
		GameManager.plus_progress = 5;
		gameRun();
		assertEquals(100, GameManager.progress_lvl);
		assertEquals(Level.max_pac, Sosed.pakosti);
		assertFalse(Wody.game_over);

		// Leaving by the gate ends the level with progress and pakosti unchanged.
		Sosed.pakosti = 2;
		GameManager.progress_lvl = 40;
		GameManager.x = 0;
		t.act(1455, 550); // the gate
		assertTrue(Wody.out);
		gameRun();
		assertEquals(40, GameManager.progress_lvl);
		assertEquals(2, Sosed.pakosti);
		assertFalse(Wody.game_over);

		// Caught: game_over ends the level with nothing added and the camera left at 0.
		Wody.out = false;
		GameManager.x = 0;
		Wody.pipec = Wody.game_over = true;
		gameRun();
		assertEquals(40, GameManager.progress_lvl);
		assertEquals(0, GameManager.x);
	}
}
