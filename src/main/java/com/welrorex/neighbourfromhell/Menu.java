/*
 * Runs on the game thread as a polling loop. On each pass it works out which screen the state
 * flags call for, loads that screen's art and buttons once when the screen changes, takes the
 * pending tap from GameView, and then either handles the tap or redraws. Buttons set the flags
 * that move between screens or leave the loop: start begins a level and runing resumes one. The
 * end screen stores best results in the preferences, and select loads the chosen level's thumbnail
 * and saved scores.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;

import java.util.ArrayList;

/**
 * The menu screens between levels: language choice, main menu with the level choice, settings,
 * pause and end of level. run() shows them until a level is to start or go on.
 */
public class Menu {
	static boolean language;
	static Bitmap bmp;
	static Bitmap gromk;
	static float gromk_x, gromk_y, gromk_x2, gromk_y2;
	static Knopka lvl1;
	static ArrayList<Knopka> knopki = new ArrayList<Knopka>();
	static Paint mPaint;
	/**
	 * Strings ready to draw: the current pranks, "/" plus the maximum, the level name and the
	 * saved maximum.
	 */
	static String pac = "0", pac_ob = "/0", lvl = "", max_pac = "0";
	static int frames;
	// settings screen on; the screen drawn last (0 none, 1 language, 2 settings, 3 pause, 4 end,
	// 5 main menu)
	static boolean sett;
	private static int screen;
	private static Knopka rus, eng, settings, back;
	private static final String[][] names = { { "Tutorial", "Level 1" }, { "Обучение", "Уровень 1" } };
	private static final int[] thumbs = { R.drawable.lvl0, R.drawable.lvl1 };

	public Menu() {
		screen = 0;
		sett = false;
	}

	private static String word(String ru, String en) {
		return GameManager.language == 1 ? ru : en;
	}

	/** A button at design (x, y) of the 960 x 640 menu, centred unless on the level's own menus. */
	private static Knopka button(int x, int y, String ru, String en, boolean centred) {
		// Only x is shifted by menu_sdvig; e.g. k 1.6875 with menu_sdvig 150 puts design x 380 at
		// 641 + 150 = 791 px.
		return new Knopka(Math.round(x * Picture.k) + (centred ? GameManager.menu_sdvig : 0), Math.round(y * Picture.k), word(ru, en));
	}

	static void run(final GameManager gm) {
		// The paints are made on the first call only and kept for later calls.
		if (mPaint == null) {
			mPaint = new Paint();
			GameManager.mKnopkaPaint = new Paint();
			GameManager.mKnopkaPaint.setColor(Color.WHITE);
			GameManager.mKnopkaPaint.setTextAlign(Paint.Align.CENTER);
			GameManager.mKnopkaPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			GameManager.mKnopkaPaint.setShadowLayer(3, 1, 1, Color.BLACK);
		}
		while (GameManager.mRunning && !GameManager.start && !GameManager.runing) {
			// The flags are checked in priority order: language before settings, settings before
			// pause, pause before end. With none of them set, the main menu shows.
			int s = language ? 1 : sett ? 2 : GameManager.game_pause_menu ? 3 : GameManager.game_out_menu ? 4 : 5;
			// Assets are loaded only when the screen changes, not on every pass.
			if (s != screen) {
				enter(gm, s);
				screen = s;
			}
			// The tap is read and cleared before handling, so one tap acts only once; the
			// coordinates are those of the last release.
			boolean tap = GameManager.touch;
			GameManager.touch = false;
			float tx = GameView.x1, ty = GameView.y1;
			if (s == 1)
				language(gm, tap, tx, ty);
			else if (s == 2)
				settings(gm, tap, tx, ty);
			else if (s == 3)
				pause(gm, tap, tx, ty);
			else if (s == 4)
				end(gm, tap, tx, ty);
			else
				main(gm, tap, tx, ty);
			try {
				// Gives about 50 passes a second; an interrupt ends run() at once, without the
				// reset below.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Reset so that the next run() loads its screen again.
		screen = 0;
	}

	/** Loads what screen s shows. */
	private static void enter(GameManager gm, int s) {
		GameManager.mKnopkaPaint.setTextSize(26 * Picture.k);
		// The shared button picture is loaded when it is first needed.
		if (Knopka.bmp == null)
			Knopka.bmp = Picture.Obrezat_akran(R.drawable.knopka);
		if (s == 1 || s == 2)
			bmp = Picture.Obrezat_akran_code(R.drawable.z20, GameManager.height);
		if (s == 1) {
			rus = button(380, 230, "Русский", "Русский", true);
			eng = button(380, 340, "English", "English", true);
		} else if (s == 2) {
			gromk = Picture.Obrezat_akran(R.drawable.gromk);
			// Both sliders share one x, and the second sits 100 design px lower.
			gromk_x = gromk_x2 = 400 * Picture.k + GameManager.menu_sdvig;
			gromk_y = 230 * Picture.k;
			gromk_y2 = 330 * Picture.k;
			back = button(380, 470, "Назад", "Back", true);
		} else if (s == 3) {
			gm.gameMenu = Picture.Obrezat_akran(R.drawable.game_menu);
			gm.kRes = button(60, 300, "Дальше", "Resume", false);
			gm.kRep = button(370, 300, "Заново", "Restart", false);
			gm.kExit = button(680, 300, "Меню", "Menu", false);
		} else if (s == 4) {
			gm.endLvl = Picture.Obrezat_akran(R.drawable.end_lvl);
			GameManager.kRepeat = button(200, 320, "Ещё раз", "Again", false);
			gm.kOut = button(540, 320, "Меню", "Menu", false);
			int n = Level.n_level;
			// Saved values are numbers stored as strings; a missing key reads as "0".
			int best = Integer.valueOf(GameScreen.getSetting("level" + n));
			// Only a better progress or a higher prank count replaces the saved best, while the
			// maximum is always rewritten.
			if (GameManager.progress_lvl > best)
				GameScreen.setSetting("level" + n, String.valueOf(GameManager.progress_lvl));
			if (Sosed.pakosti > Integer.valueOf(GameScreen.getSetting("pac" + n)))
				GameScreen.setSetting("pac" + n, String.valueOf(Sosed.pakosti));
			GameScreen.setSetting("max_pac" + n, String.valueOf(Level.max_pac));
			pac = String.valueOf(Sosed.pakosti);
			pac_ob = "/" + Level.max_pac;
			lvl = names[GameManager.language == 1 ? 1 : 0][n];
			// The applause plays only when progress reached min_proc, which is 50 for both levels
			// here.
			if (GameManager.progress_lvl >= Level.min_proc)
				GameManager.soundss.play(GameManager.applause, GameManager.gromkost_zv, GameManager.gromkost_zv, 0, 0, 1);
		} else {
			// The title music restarts only when another track was playing, so coming back from
			// settings keeps it going.
			if (GameManager.sound != R.raw.titel) {
				GameManager.sound = R.raw.titel;
				GameManager.mediaPlayer.stop();
				GameManager.mediaPlayer.release();
				GameManager.mediaPlayer = MediaPlayer.create(GameManager.context2, GameManager.sound);
				GameManager.mediaPlayer.setVolume(GameManager.gromkost_zv * GameManager.gromkost_muz, GameManager.gromkost_zv * GameManager.gromkost_muz);
				GameManager.mediaPlayer.start();
				// Installs the loop listener on the new player, because the old player was
				// released.
				MyService.Repeat();
			}
			lvl1 = button(200, 300, "Играть", "Play", true);
			settings = button(200, 400, "Настройки", "Settings", true);
			gm.play_arrow = Picture.Obrezat_akran(R.drawable.st2);
			gm.background = Picture.Obrezat_akran_code(R.drawable.z20, GameManager.height).copy(Bitmap.Config.ARGB_8888, true);
			knopki = new ArrayList<Knopka>();
			Canvas c = new Canvas(gm.background);
			// This cancels menu_sdvig in the buttons' x, so the thumbnails land at their design x
			// on the background.
			c.translate(-GameManager.menu_sdvig, 0);
			for (int i = 0; i < thumbs.length; i++) {
				Knopka k = button(60 + 180 * i, 63, names[1][i], names[0][i], true);
				k.pic = Picture.Obrezat_akran(thumbs[i]);
				// The thumbnails are drawn into the background once, and their Knopka objects are
				// kept for hit tests in main().
				k.onDraw(c);
				knopki.add(k);
			}
			mPaint.setTextAlign(Paint.Align.LEFT);
			// Selects the last chosen level again, so its picture and scores show on entry.
			select(gm, Level.n_level);
		}
	}

	/** Selects level n: its picture, best pranks, maximum and name. */
	static void select(GameManager gm, int n) {
		Level.n_level = n;
		// The scores come from the preferences, so the end screen's session values are replaced
		// here.
		pac = GameScreen.getSetting("pac" + n);
		max_pac = GameScreen.getSetting("max_pac" + n);
		pac_ob = "/" + max_pac;
		lvl = names[GameManager.language == 1 ? 1 : 0][n];
		// The thumbnail is 240 design px high, in UI scale.
		gm.level_thumb = Picture.Obrezat_akran_code(thumbs[n], Math.round(240 * Picture.k));
	}

	private static void language(GameManager gm, boolean tap, float tx, float ty) {
		if (tap && (rus.Possition(tx, ty) || eng.Possition(tx, ty))) {
			// Stores 1 for Russian and 2 for English; with language false, the next pass shows the
			// main menu.
			GameManager.language = rus.Possition(tx, ty) ? 1 : 2;
			GameScreen.setSetting("language", String.valueOf(GameManager.language));
			language = false;
			GameManager.main_menu = true;
			return;
		}
		gm.draw(c -> {
			gm.mDrawLanguage.draw(c);
			rus.onDraw(c);
			eng.onDraw(c);
		});
	}

	private static void settings(GameManager gm, boolean tap, float tx, float ty) {
		if (tap) {
			if (back.Possition(tx, ty))
				sett = false;
			else if (tx >= gromk_x && tx <= gromk_x + gromk.getWidth()) {
				// The tap's position across the slider gives a volume from 0 to 1; e.g. a tap 75
				// px into a 300 px slider sets 0.25.
				float v = (tx - gromk_x) / gromk.getWidth();
				if (ty >= gromk_y && ty <= gromk_y + gromk.getHeight()) {
					GameManager.gromkost_zv = v;
					GameScreen.setSetting("gromkost_zv", String.valueOf(v));
				} else if (ty >= gromk_y2 && ty <= gromk_y2 + gromk.getHeight()) {
					GameManager.gromkost_muz = v;
					GameScreen.setSetting("gromkost_muz", String.valueOf(v));
				}
				// The music plays at the product of both volumes; e.g. sound 0.5 and music 0.8
				// give 0.4.
				GameManager.mediaPlayer.setVolume(GameManager.gromkost_zv * GameManager.gromkost_muz, GameManager.gromkost_zv * GameManager.gromkost_muz);
			}
		}
		gm.draw(c -> {
			gm.mDrawSett.draw(c);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(30 * Picture.k);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			c.drawText(word("Звук", "Sound"), gromk_x - 20 * Picture.k, gromk_y + gromk.getHeight() * 0.8f, mPaint);
			c.drawText(word("Музыка", "Music"), gromk_x2 - 20 * Picture.k, gromk_y2 + gromk.getHeight() * 0.8f, mPaint);
			back.onDraw(c);
		});
	}

	private static void pause(GameManager gm, boolean tap, float tx, float ty) {
		if (tap && gm.kRes.Possition(tx, ty)) {
			GameManager.game_pause_menu = false;
			// Setting runing ends run()'s loop and returns to the level in progress.
			GameManager.runing = true;
			GameManager.draw = true;
			return;
		}
		if (tap && gm.kRep.Possition(tx, ty)) {
			GameManager.game_pause_menu = false;
			// Setting start ends the loop, so the level begins again.
			GameManager.start = true;
			return;
		}
		if (tap && gm.kExit.Possition(tx, ty)) {
			GameManager.game_pause_menu = false;
			GameManager.main_menu = true;
			return;
		}
		gm.draw(c -> {
			gm.mDrawGamePauseMenu.draw(c);
			gm.kRes.onDraw(c);
			gm.kRep.onDraw(c);
			gm.kExit.onDraw(c);
		});
	}

	private static void end(GameManager gm, boolean tap, float tx, float ty) {
		if (tap && (GameManager.kRepeat.Possition(tx, ty) || gm.kOut.Possition(tx, ty))) {
			GameManager.game_out_menu = false;
			if (GameManager.kRepeat.Possition(tx, ty))
				GameManager.start = true;
			else
				GameManager.main_menu = true;
			return;
		}
		mPaint.setTextAlign(Paint.Align.CENTER);
		gm.draw(c -> {
			gm.mDrawGameOutMenu.draw(c);
			GameManager.kRepeat.onDraw(c);
			gm.kOut.onDraw(c);
		});
	}

	private static void main(GameManager gm, boolean tap, float tx, float ty) {
		if (tap) {
			for (int i = 0; i < knopki.size(); i++)
				if (knopki.get(i).Possition(tx, ty))
					select(gm, i);
			if (lvl1.Possition(tx, ty)) {
				// With start set, the loop ends and Level.n_level begins.
				GameManager.main_menu = false;
				GameManager.start = true;
				return;
			}
			if (settings.Possition(tx, ty)) {
				sett = true;
				return;
			}
		}
		gm.draw(c -> {
			gm.mDrawLevelChange.draw(c);
			settings.onDraw(c);
		});
	}
}
