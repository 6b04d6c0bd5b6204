/*
 * Runs the real game thread through Play and drives it with touch events. waitFor polls the static
 * state because that thread changes it asynchronously. reset clears the statics that persist
 * between tests, and store writes preferences before start so the game reads them at launch.
 * mainMenu, tutorial, pause and endLevel move through the screens in order, each waiting for the
 * next screen's buttons to exist before tapping them.
 */
package com.welrorex.neighbourfromhell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The menu screens, driven by taps while the game's own thread runs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Display.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	final Play device = new Play();
	GameManager gm;

	/** Static game state outlives a test in this JVM. */
	static void reset() {
		GameManager.start = GameManager.runing = GameManager.obuchenie = false;
		GameManager.main_menu = GameManager.game_out_menu = GameManager.game_pause_menu = false;
		Menu.language = Menu.sett = false;
		Menu.knopki = new ArrayList<>();
		// The buttons that waitFor conditions test are nulled, so a wait can never pass on a
		// button left over from an earlier test.
		Menu.lvl1 = GameManager.kRepeat = null;
		Menu.gromk = null;
		Menu.gromk_y2 = 0;
		Level.n_level = 0;
		// Potok.potok is static too and is cleared with the rest.
		Potok.potok = false;
	}

	static void waitFor(BooleanSupplier c, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !c.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			// Each poll also runs the main looper's pending work. The wait fails once ms
			// milliseconds have passed without the condition holding.
			ShadowLooper.idleMainLooper();
		}
	}

	static void store(String... kv) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences(GameManager.APP_PREFERENCES, 0).edit();
		for (int i = 0; i < kv.length; i += 2)
			e.putString(kv[i], kv[i + 1]);
		// commit writes synchronously, so the values are stored before the game starts and reads
		// them.
		e.commit();
	}

	@Before
	public void clean() {
		reset();
	}

	@After
	public void stop() {
		device.view.surfaceDestroyed(device.view.getHolder());
	}

	void tap(float x, float y) {
		device.touch(MotionEvent.ACTION_DOWN, x, y);
		device.touch(MotionEvent.ACTION_UP, x, y);
	}

	void tap(Knopka k) {
		// Taps 10 px inside the button's top-left corner.
		tap(k.x + 10, k.y + 10);
	}

	/** Starts on the main menu (language stored). */
	void mainMenu() throws InterruptedException {
		store("language", "2");
		device.start(1480, 720);
		gm = device.view.thread;
		// Two buttons and lvl1 mean the main menu is fully built.
		waitFor(() -> Menu.knopki.size() == 2 && Menu.lvl1 != null, 5000);
	}

	/**
	 * Recreating the surface gives a new game thread, which reads the stored settings again.
	 */
	void restart() {
		device.view.surfaceDestroyed(device.view.getHolder());
		device.view.surfaceCreated(device.view.getHolder());
		gm = device.view.thread;
	}

	/** A tap on k starts the tutorial; waits until it takes taps (it drops earlier ones). */
	void tutorial(Knopka k) throws InterruptedException {
		// Clearing str makes the wait see it set by the new tutorial rather than left from before.
		gm.str = null;
		tap(k);
		waitFor(() -> GameManager.obuchenie && gm.str != null, 10000);
	}

	/** Play on the tutorial, then the pause corner: the pause menu is up. */
	void pausedTutorial() throws InterruptedException {
		tutorial(Menu.lvl1);
		pause();
	}

	void pause() throws InterruptedException {
		// kExit is cleared for the same reason.
		gm.kExit = null;
		tap(1400, 650); // pause corner, below the play area
		waitFor(() -> GameManager.game_pause_menu && gm.kExit != null, 5000);
	}

	@Test
	public void languageIsStoredAndNotAskedAgain() throws Exception {
		device.start(1480, 720);
		assertTrue(Menu.language);
		// 740, 415 is the English button. After restart, the menu opens directly with language 2.
		tap(740, 415); // English
		waitFor(() -> GameManager.main_menu && Menu.lvl1 != null, 5000);
		assertEquals("2", GameScreen.getSetting("language"));
		assertFalse(Menu.language);
		assertEquals("Play", Menu.lvl1.str);
		GameManager.main_menu = false;
		restart();
		assertFalse(Menu.language);
		assertTrue(GameManager.main_menu);
		assertEquals(2, GameManager.language);
	}

	@Test
	public void levelTapSelectsItWithItsStoredResult() throws Exception {
		// pac1 and max_pac1 are level 1's stored counts; selecting level 1 shows them as "3" and
		// "/7".
		store("pac1", "3", "max_pac1", "7");
		mainMenu();
		tap(Menu.knopki.get(1));
		waitFor(() -> "Level 1".equals(Menu.lvl), 3000);
		assertEquals(1, Level.n_level);
		assertEquals("3", Menu.pac);
		assertEquals("7", Menu.max_pac);
		assertEquals("/7", Menu.pac_ob);
	}

	@Test
	public void settingsBarsStoreTheVolumesAndTheMusicFollows() throws Exception {
		mainMenu();
		tap(537, 483); // Settings
		waitFor(() -> Menu.sett && Menu.gromk != null && Menu.gromk_y2 > 0, 3000);
		float w = Menu.gromk.getWidth(), h = Menu.gromk.getHeight() / 2f;
		// Each bar is tapped at its vertical middle: 75% along the sound bar and 25% along the
		// music bar.
		tap(Menu.gromk_x + 0.75f * w, Menu.gromk_y + h);
		waitFor(() -> GameManager.gromkost_zv == 0.75f, 3000);
		// The music player's volume becomes the product of the two, 0.75 × 0.25.
		tap(Menu.gromk_x2 + 0.25f * w, Menu.gromk_y2 + h);
		waitFor(() -> shadowOf(GameManager.mediaPlayer).getLeftVolume() == 0.75f * 0.25f, 3000); // music follows
		assertEquals(0.75f, Float.parseFloat(GameScreen.getSetting("gromkost_zv")), 0);
		assertEquals(0.25f, Float.parseFloat(GameScreen.getSetting("gromkost_muz")), 0);
		tap(740, 560); // Back
		waitFor(() -> !Menu.sett, 3000);
		// Zeroing the statics shows that restart reads the volumes back from storage.
		GameManager.gromkost_zv = GameManager.gromkost_muz = 0;
		restart();
		assertEquals(0.75f, GameManager.gromkost_zv, 0);
		assertEquals(0.25f, GameManager.gromkost_muz, 0);
	}

	@Test
	public void pauseResumesRestartsOrLeavesTheLevel() throws Exception {
		mainMenu();
		pausedTutorial();
		assertFalse("pausing ends the tutorial", GameManager.obuchenie);
		assertFalse(GameManager.runing);
		tap(gm.kRes);
		waitFor(() -> GameManager.runing, 3000);
		assertFalse(GameManager.game_pause_menu);
		// Resuming plays the normal in-game track.
		assertEquals(R.raw.ingame2_normal, GameManager.sound);

		pause();
		assertFalse(GameManager.runing);
		Level before = gm.level;
		// kRep restarts the level: a new Level object, and the pause menu gone.
		tutorial(gm.kRep);
		assertNotSame(before, gm.level);
		assertFalse(GameManager.game_pause_menu);

		pause();
		tap(gm.kExit);
		// kExit returns to the main menu with the title track playing.
		waitFor(() -> GameManager.main_menu && GameManager.sound == R.raw.titel, 5000);
		assertFalse(GameManager.runing || GameManager.start || GameManager.game_pause_menu);
	}

	/** Ends the paused level with the given result: Wody leaves the house. */
	void endLevel(int pakosti, int progress) throws InterruptedException {
		pausedTutorial();
		gm.kOut = null;
		Sosed.pakosti = pakosti;
		GameManager.plus_progress = progress;
		// With out raised, resuming lets the game loop end the level; the wait then needs the end
		// screen's kOut button.
		Wody.out = true;
		tap(gm.kRes);
		waitFor(() -> GameManager.game_out_menu && gm.kOut != null, 5000);
	}

	@Test
	public void endOfLevelStoresTheBestResultAndOffersAgainAndMenu() throws Exception {
		// The stored best for level 0: progress 30 and 1 prank.
		store("level0", "30", "pac0", "1");
		mainMenu();
		endLevel(2, 20);
		// The end of the level stores max_pac0 as 4 and shows "/4".
		waitFor(() -> "4".equals(GameScreen.getSetting("max_pac0")) && "/4".equals(Menu.pac_ob), 3000);
		assertEquals(20, GameManager.progress_lvl);
		assertEquals("30", GameScreen.getSetting("level0")); // 20 is not better
		// 2 pranks beat the stored 1, so pac0 becomes 2.
		assertEquals("2", GameScreen.getSetting("pac0"));
		assertEquals("2", Menu.pac);

		tap(gm.kOut);
		waitFor(() -> GameManager.main_menu && "4".equals(Menu.max_pac), 5000);
		assertEquals("2", Menu.pac);
		assertFalse("no applause below min_proc", shadowOf(GameManager.soundss).wasResourcePlayed(R.raw.applause));

		endLevel(0, 0);
		Level before = gm.level;
		// After an empty result, kRepeat starts the level again from zero.
		tutorial(GameManager.kRepeat);
		assertNotSame(before, gm.level);
		assertFalse(GameManager.game_out_menu);
		assertEquals(0, GameManager.progress_lvl);
		assertEquals(0, Sosed.pakosti);
		assertFalse(Wody.out);
	}
}
