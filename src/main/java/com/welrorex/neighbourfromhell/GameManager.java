/*
 * Runs the game on its own thread: a loop that prepares a level, optionally plays a step-by-step
 * tutorial, runs the timed play loop and then hands control to Menu.run. The constructor reads the
 * volume and language settings, builds the DrawHelper callbacks for the menu screens, and replaces
 * the static SoundPool and MediaPlayer with new ones. GameStart does its work only while the
 * static start flag is set, and clears that flag at the end. GameRun and Obuchenie poll the clock,
 * advance Wody and Sosed once every frame_time milliseconds, and handle taps through Touch or
 * Touch_ob. Every frame goes through draw(DrawHelper), which locks the SurfaceHolder canvas. Much
 * of the state is static and shared with GameView, Menu, Level, Wody, Sosed and Cursor; GameView.x
 * and GameView.y are consumed as scroll deltas and reset to 0 after each use.
 */
package com.welrorex.neighbourfromhell;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Random;

public class GameManager extends Thread {
	public static final String APP_PREFERENCES = "mysettings";
	public static final String APP_PREFERENCES_COUNTER = "counter";
	static int applause;
	static Context context2;
	static boolean curs_obj;
	public static boolean draw;
	static boolean draw3;
	/**
	 * Scale factor for character heights in the visibility and panel-overlap tests; GameStart sets
	 * it to the same value as k.
	 */
	static float draw_k;
	static boolean draw_p;
	public static boolean game_out_menu;
	static boolean game_pause_menu;
	public static float gromkost_muz;
	public static float gromkost_zv;
	/**
	 * Size class picked from the screen width in GameStart (0.5, 1, 2, 4 or 8); it scales the
	 * floor bands, the tap tolerance and the camera centring.
	 */
	public static float k;
	static Knopka kRepeat;
	static int key;
	static int language;
	public static int lvlX;
	public static int lvlY;
	static boolean lvl_u2;
	static boolean lvl_up;
	public static DrawHelper mDrawObuchen;
	public static DrawHelper mDrawScreen;
	static Paint mKnopkaPaint;
	static boolean mPaused;
	static Picture mPicture;
	static boolean mRunning;
	static boolean main_menu;
	static MediaPlayer mediaPlayer;
	static int menu_sdvig;
	static int menu_sdvig0;
	static int mon;
	/**
	 * Count of whole frame_time intervals since time2; both loops clamp it to 1, and updateObjects
	 * only runs its body when it is non-zero.
	 */
	static int n_draw;
	static Bitmap panel;
	static Canvas panel_canvas;
	static boolean pause;
	/**
	 * Progress points earned but not yet shown; updateObjects moves them into progress_lvl one per
	 * tick, so the panel counter counts up.
	 */
	public static int plus_progress;
	/**
	 * Level progress as a percentage, shown with digit bitmaps on the panel; it is capped at 100
	 * when the level ends.
	 */
	public static int progress_lvl;
	static int run;
	static boolean run_game;
	public static boolean runing;
	static boolean shot;
	static int sound;
	// Звуки игры
	public static SoundPool soundss;
	static boolean start;
	static boolean svor;
	static boolean svor1;
	static boolean svor2;
	/**
	 * time is the current poll time and time2 the time of the last update tick; their difference
	 * divided by frame_time gives n_draw.
	 */
	static long time;
	static long time2;
	static long timeFrame;
	public static boolean touch;
	/**
	 * x and y are the camera offsets added to level coordinates; Touch clamps each one between 0
	 * and -x_sdvig (or -y_sdvig).
	 */
	public static int x;
	/**
	 * Height of the lower screen band treated as covered by the panel; GameStart sets it to 0.6635
	 * of the panel height, and taps below height - x_p go to the inventory.
	 */
	static int x_p;
	/**
	 * Scroll limits used in the camera clamp; y_sdvig also shifts the floor bands that turn a tap
	 * into a walk.
	 */
	public static int x_sdvig;
	public static int y;
	public static int y_sdvig;
	/**
	 * When true, run() calls Obuchenie before GameRun; GameStart sets it only for level 0.
	 */
	static boolean obuchenie = false;
	static boolean f = false;
	public static int height = 0;
	public static int width = 0;
	/**
	 * Touch and Touch_ob act only when both touch and Uptouch are true, and each clears Uptouch
	 * after handling a tap.
	 */
	boolean Uptouch;
	float UptouchX;
	float UptouchY;
	boolean bh;
	Bitmap bmp;
	Bitmap bmp0;
	Bitmap bmp1;
	Bitmap bmp2;
	Bitmap bmp20;
	Bitmap bmp2_attac;
	Bitmap bmp_king;
	Bitmap icon;
	Bitmap boss_bmp;
	/**
	 * Digit bitmaps indexed by value 0–9; units, tens and hundreds index this array directly.
	 */
	Bitmap[] digits;
	boolean change_lvl;
	int units;
	int tens;
	int hundreds;
	boolean coursore;
	int coursoreX;
	int coursoreY;
	LevelObject curs_obj0;
	Cursor cursor;
	boolean d1;
	boolean d2;
	boolean d3;
	boolean d4;
	boolean d5;
	int dmg;
	boolean item_hit;
	int draw_ch;
	boolean draw_pa;
	int draw_x;
	int draw_y;
	Rect dst;
	Bitmap endLvl;
	int epizod;
	int fps;
	/**
	 * Milliseconds per update tick; GameStart sets it to 90.
	 */
	int frame_time;
	int bar_width;
	Bitmap gameMenu;
	Bitmap gnom_dead;
	Bitmap gradus_bmp;
	int hp;
	int i;
	boolean i_plus;
	/**
	 * Index of the first of the five visible inventory slots; the panel arrows move it by one.
	 */
	int invent0;
	Knopka kExit;
	Knopka kOut;
	Knopka kRep;
	Knopka kRes;
	boolean led;
	Bitmap led_pic;
	Level level;
	int line;
	Cash mCash;
	DrawHelper mDrawGameOutMenu;
	DrawHelper mDrawGamePauseMenu;
	private DrawHelper mDrawMenu;
	private DrawHelper mDrawPause;
	private DrawHelper mDrawStartMenu;
	boolean mGame;
	boolean mInitialized;
	boolean mMenu;
	boolean mPause;
	Paint mScorePaint3;
	SharedPreferences mSettings;
	boolean mStartMenu;
	int max;
	int n;
	int n_fps;
	boolean n_fps_n;
	Bitmap nazad;
	int nt;
	LevelObject obj0;
	Bitmap panel0;
	Bitmap pause_bmp;
	boolean potok_start;
	Bitmap proc;
	Putevie_tochki put0;
	Bitmap qq;
	long resp;
	long resp2;
	Random rnd;
	Bitmap shot_bmp;
	/**
	 * Milliseconds both loops sleep between polls of the clock.
	 */
	int sleep;
	int sleep_sec0;
	Sound snd;
	Sosed sosed;
	int sou;
	Rect src;
	Bitmap arrow;
	boolean st_draw;
	/**
	 * Sound ID returned by soundss.load; GameStart plays it at the end.
	 */
	int start_s;
	// Когда запускается уровень видим первый экран перед игрой
	boolean starting;
	String str;
	String str2;
	long time1;
	long time5;
	long time_down;
	long time_fps;
	float touchX;
	float touchY;
	int voi;
	Bitmap vpered;
	Bitmap text_box;
	Wody wody;
	float x0;
	float x_pic;
	/**
	 * X position of the percent sign on the panel; the digits are drawn to its left, one after
	 * another.
	 */
	int proc_x;
	float xinv;
	float y0;
	/**
	 * Top edge of the panel on screen, height minus the panel's height.
	 */
	int y_p;
	Bitmap background;
	Bitmap level_thumb;
	Bitmap play_arrow;
	Bitmap nedovol;
	int LOSE_PAUSE = 2000;
	int step = 0;
	int cacheSize = 32000000;
	Menu mMenu2;
	int maxMemory;
	private Paint mScorePaint;
	Paint mScorePaint2;
	boolean draw2;
	int chet;
	DrawHelper mDrawStart;
	DrawHelper mDrawLanguage;
	DrawHelper mDrawSett;
	DrawHelper mDrawLevelChange;
	int sleep_sec;
	/**
	 * Surface locked and posted by draw(); it is also the monitor the helpers draw under.
	 */
	private SurfaceHolder mSurfaceHolder;

/**
 * Stored volumes of 0 are read as unset and become 0.5, so the music starts at 0.5 × 0.5 = 0.25 on
 * first launch.
 */
public GameManager(SurfaceHolder surfaceHolder, Context context) {
	game_out_menu=false;
	mMenu2 = new Menu();
	sound=R.raw.titel;
	mPicture = new Picture(width);
	maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024L);
	gromkost_zv = Float.valueOf(GameScreen.getSetting("gromkost_zv"));
	gromkost_muz = Float.valueOf(GameScreen.getSetting("gromkost_muz"));
	if(gromkost_zv==0)
		gromkost_zv=0.5f;
	if(gromkost_muz==0)
		gromkost_muz=0.5f;
	context2 = context;
	mScorePaint = new Paint();
	mScorePaint.setStrokeWidth(1);
	mScorePaint.setStyle(Paint.Style.FILL);
	mScorePaint.setTextAlign(Paint.Align.CENTER);
	mScorePaint.setColor(Color.BLUE);
	mScorePaint.setTextSize(30);
	mScorePaint2 = new Paint();
	mScorePaint2.setStrokeWidth(1);
	mScorePaint2.setStyle(Paint.Style.FILL);
	mScorePaint2.setTextAlign(Paint.Align.CENTER);
	mScorePaint2.setColor(Color.BLUE);
	mScorePaint2.setTextSize(30);
	// A language setting of 0 raises Menu.language; any other value goes straight to the main
	// menu. Later, screens show Russian text only when the value is 1.
	language=Integer.valueOf(GameScreen.getSetting("language"));
	if(language==0)
		Menu.language=true;
	else
		main_menu=true;
	draw2=false;draw3=false;chet=1;
	// Start screen: black fill, then the background shifted by menu_sdvig. The caption is drawn
	// only while start is true, and GameStart draws this screen before clearing start.
	mDrawStart = new DrawHelper() {
		@Override
		public void draw(Canvas canvas) {
			canvas.drawColor(0xFF000000);
			canvas.drawBitmap(background, menu_sdvig+0, 0, null);
			if (start) {
				Paint mPaint = new Paint(); // Создаем кисть непосредственно в классе
				mPaint.setStrokeWidth(1);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
				mPaint.setTextAlign(Paint.Align.CENTER);
				// The text size follows Picture.k, so it grows with screen resolution like the
				// rest of the layout.
				mPaint.setTextSize(40*Picture.k);
				mPaint.setColor(0xFFffffff);
			if(language==1)
				canvas.drawText("БЕСПЛАТНЫЙ НЕОФИЦИАЛЬНЫЙ КЛОН ИГРЫ", Picture.k*480+menu_sdvig, Picture.k*200, mPaint);
			else
				canvas.drawText("FREE OPEN clone game", Picture.k*480+menu_sdvig, Picture.k*200, mPaint);
			}
		}
	};
	mDrawLanguage= new DrawHelper() {
		@Override
		public void draw(Canvas canvas) {
			canvas.drawColor(0xFF000000);
			canvas.drawBitmap(Menu.bmp, menu_sdvig+0, 0, null);
		}
	};
	mDrawSett= new DrawHelper() {
		@Override
		public void draw(Canvas canvas) {
			canvas.drawColor(0xFF000000);
			canvas.drawBitmap(Menu.bmp, menu_sdvig+0, 0, null);
			// Each volume bar shows the left part of Menu.gromk, in proportion to its volume; with
			// the bitmap 200 px wide and gromkost_zv 0.5, the source and destination rects are 100
			// px wide.
			bar_width=Math.round(Menu.gromk.getWidth()*gromkost_zv);
			src = new Rect(0, 0, bar_width, Menu.gromk.getHeight());
			dst = new Rect(Math.round(Menu.gromk_x), Math.round(Menu.gromk_y), Math.round(Menu.gromk_x + bar_width), Math.round(Menu.gromk_y + Menu.gromk.getHeight()));
			canvas.drawBitmap(Menu.gromk, src, dst, null);
			bar_width=Math.round(Menu.gromk.getWidth()*gromkost_muz);
			src = new Rect(0, 0, bar_width, Menu.gromk.getHeight());
			dst = new Rect(Math.round(Menu.gromk_x2), Math.round(Menu.gromk_y2), Math.round(Menu.gromk_x2 + bar_width), Math.round(Menu.gromk_y2 + Menu.gromk.getHeight()));
			canvas.drawBitmap(Menu.gromk, src, dst, null);
		}
	};
	// Level selection screen: the level thumbnail, each button's saved percentage, the prank
	// counts, a star row and a blinking play arrow.
	mDrawLevelChange= new DrawHelper() {
		@Override
		public void draw(Canvas canvas) {
			   canvas.drawColor(0xFF000000);
			   // Both star bitmaps are fetched through Picture.Obrezat_akran on every frame this
			   // screen is drawn.
			   Bitmap star=Picture.Obrezat_akran(R.drawable.zvezda);
			   Bitmap star_empty=Picture.Obrezat_akran(R.drawable.zvezda0);
			   canvas.drawBitmap(background, menu_sdvig+0, 0, null);
			   if(Knopka.bmp!=null){
				   Menu.lvl1.onDraw(canvas);
			   }
			   if(level_thumb!=null)
					canvas.drawBitmap(level_thumb, 555 * Picture.k + menu_sdvig, 63 * Picture.k, null);
			   for(int lvl_n=0; lvl_n<Menu.knopki.size();lvl_n++)
			   {
				   Knopka knp= Menu.knopki.get(lvl_n);
				   // Each button's percentage is read from the setting "level" plus the button's
				   // index, so button 0 shows "level0".
				   canvas.drawText(GameScreen.getSetting("level"+Integer.toString(lvl_n)) + " %", knp.x+Math.round(28*Picture.k), knp.y+Math.round(54*Picture.k), Menu.mPaint);
			   }
			   Menu.mPaint.setColor(0xFF000000);
			   Menu.mPaint.setTextSize(20 * Picture.k);
			   Menu.mPaint.setTypeface(Typeface.create(
			   Typeface.DEFAULT, Typeface.BOLD));
			   canvas.drawText(Menu.pac, 689*Picture.k+menu_sdvig, 541*Picture.k, Menu.mPaint);
			   canvas.drawText(Menu.pac_ob, 706*Picture.k+menu_sdvig, 541*Picture.k, Menu.mPaint);
			   canvas.drawText(Menu.lvl, 761*Picture.k+menu_sdvig, 541*Picture.k, Menu.mPaint);
			   // Empty stars are drawn first for Menu.max_pac, then filled stars over the same
			   // positions for Menu.pac, 10·Picture.k apart; with max_pac 5 and pac 3, the first
			   // three of five slots show as filled.
			   int star_x=(int) (570*Picture.k) + menu_sdvig;
			   for (int star_n = 1; star_n <= Integer.valueOf(Menu.max_pac); star_n++) {
				   canvas.drawBitmap(star_empty, star_x, 530 * Picture.k, null);
				   star_x = (int) (star_x + 10 * Picture.k);
			   }
			   star_x=(int) (570*Picture.k) + menu_sdvig;
			   for (int star_n = 1; star_n <= Integer.valueOf(Menu.pac); star_n++) {
				   canvas.drawBitmap(star, star_x, 530 * Picture.k, null);
				   star_x = (int) (star_x + 10 * Picture.k);
			   }
			   // play_arrow appears every third frame of this screen, which makes it blink; Menu.frames
			   // counts the frames.
			   if(Menu.frames % 3 == 0)
				   canvas.drawBitmap(play_arrow, 157 * Picture.k + menu_sdvig, 323 * Picture.k, null);
			   Menu.frames++;
		}
};
	// soundss is static too: the previous pool is released before a new one is created.
	if (soundss != null)
		soundss.release();
	// Ten simultaneous streams on the music stream; GameStart loads the level start and applause
	// sounds into this pool.
	soundss = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	sleep_sec=0;
	mSurfaceHolder = surfaceHolder;
	touch=false;run_game=false;
	if (mediaPlayer != null) {
		mediaPlayer.stop();
		mediaPlayer.release();
	}
	// Music volume is the product of the two settings, so either slider at 0 would silence it; the
	// constructor's 0.5 default prevents that for unset values.
	mediaPlayer=MediaPlayer.create(context2, sound);
	mediaPlayer.setVolume(gromkost_zv*gromkost_muz, gromkost_zv*gromkost_muz);
	mediaPlayer.start();
	MyService.Repeat();
}

/**
 * Controls the outer loop in run(); the flag is only checked between whole passes of start,
 * tutorial, play and menu.
 */
public void setRunning(boolean b) {
	mRunning = b;
}

/**
 * Each pass has a fixed order: GameStart decides, from the level number, whether obuchenie or
 * runing is set, and the tutorial and play loops then run only while their flag holds.
 */
@Override
public void run() {// Активные действия
	// Цикл запуска игры
	while (mRunning) {
		GameStart();// start
		if(obuchenie){
		Obuchenie();
		}
		GameRun();
		Menu.run(this);
	}
}

/**
 * All work is guarded by start, and start is cleared near the end, so one request rebuilds the
 * level exactly once.
 */
public void GameStart() {
	if (start) {
		// Waits, polling every 10 ms, until Potok.potok becomes false before the old level is
		// dropped.
		while (Potok.potok){
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		level=null;
		mPicture = new Picture(width);
		mCash = new Cash();
		starting = false;
		background = Picture.Obrezat_akran_code(R.drawable.z20, height);
		// Shows the start screen while the level is still loading; start is still true here, so
		// the caption appears.
		draw(mDrawStart);
		run_game = true;
		start_s = soundss.load(context2, R.raw.levelstart, 1);
		applause = soundss.load(context2, R.raw.applause, 1);
		panel_canvas = null;
		progress_lvl = 0;
		plus_progress = 0;
		units = 0;
		tens = 0;
		if (panel != null) {
			panel.recycle();
		}
		panel = null;
		time = System.currentTimeMillis();
		digits = new Bitmap[10];
		led = false;
		GameView.t2 = time;
		mPicture = new Picture(width);
		touch=false;
		// Normal frame callback; all drawing goes through refreshCanvas.
		mDrawScreen = new DrawHelper() {
			@Override
			public void draw(Canvas canvas) {
				refreshCanvas(canvas);
			}
		};
		// Tutorial frame: the normal scene, a text box just above the panel band, and an arrow.
		// The arrow is placed in screen coordinates when st_draw is set (inventory steps) and
		// shifted by the camera otherwise.
		mDrawObuchen = new DrawHelper() {
			@Override
			public void draw(Canvas canvas) {
				refreshCanvas(canvas);
				canvas.drawBitmap(text_box,Math.round(Picture.k*122),height-x_p-text_box.getHeight(), null);
				
				if(st_draw){
					canvas.drawBitmap(arrow,draw_x,draw_y, null);
				}else{
					canvas.drawBitmap(arrow,draw_x+x,draw_y+y, null);
				}
				// The two lines sit 0.6 and 0.2 of the box height above the box's bottom edge,
				// that is, 40% and 80% of the way down the box.
				canvas.drawText(str,
						Math.round(Picture.k*122+
								text_box.getWidth()*0.5),
								height-x_p-Math.round(text_box.getHeight()*0.6),
								mScorePaint3);
				if(str2!=null){
					canvas.drawText(str2,
							Math.round(Picture.k*122+
									text_box.getWidth()*0.5),
									height-x_p-Math.round(text_box.getHeight()*0.2),
									mScorePaint3);
				}
			}
		};
		// Empty callback: drawing with it posts an untouched canvas.
		mDrawPause = new DrawHelper() {
			@Override
			public void draw(Canvas canvas) {
			}
		};
		// End-of-level screen. Rating: 94 or more without game over shows the best text.
		// Otherwise, at or above Level.min_proc without game over shows the middle text, but only
		// when strictly above it. Anything else shows the fail text. With min_proc 60:
		// 94→EXCELLENT, 70→GOOD, exactly 60→no rating, 50 or game over→FAILED.
		mDrawGameOutMenu = new DrawHelper() {
			@Override
			public void draw(Canvas canvas) {
				draw=true;
				level.onDraw(canvas);
				wody.onDraw(canvas);
				sosed.onDraw(canvas);
				x_pic = SetX(22);
				canvas.drawBitmap(panel, 0, y_p, null);// Рисуем индикатор
				n = invent0;
				// Draws icons from invent0 up to absolute index 4, stopping early at Wody.invent,
				// 150 px apart at y 480.
				while (n < 5 && n != Wody.invent) {
					Wody.inv0 = Wody.inventory.get(n);
					if (Wody.obj_inv_id == Wody.inv0.id && curs_obj) {
						icon = Wody.inv0.bmp2;
					} else {
						icon = Wody.inv0.bmp1;
					}
					canvas.drawBitmap(icon, x_pic, 480, null);// Рисуем значки инвентаря
					x_pic = x_pic + 150;
					n++;
				}
				Menu.mPaint.setColor(Color.GREEN);
				Menu.mPaint.setTextSize(31 * Picture.k);
				Menu.mPaint.setTypeface(Typeface.create(
			            Typeface.SERIF, Typeface.ITALIC));
				canvas.drawBitmap(endLvl,0,0,null);
			if(language==1){
				if(progress_lvl>=94&&!Wody.game_over)
					canvas.drawText("ПРЕВОСХОДНО", Picture.k*470, Picture.k*148, Menu.mPaint);
				else if(!Wody.game_over&&progress_lvl>=Level.min_proc){
					if(progress_lvl>Level.min_proc)
					canvas.drawText("ХОРОШО", Picture.k*470, Picture.k*148, Menu.mPaint);
				}
				else
					canvas.drawText("ПРОВАЛ", Picture.k*470, Picture.k*148, Menu.mPaint);}
			else{
				if(progress_lvl>=94&&!Wody.game_over)
					canvas.drawText("EXCELLENT", Picture.k*470, Picture.k*148, Menu.mPaint);
				else if(!Wody.game_over&&progress_lvl>=Level.min_proc){
					if(progress_lvl>Level.min_proc)
					canvas.drawText("GOOD", Picture.k*470, Picture.k*148, Menu.mPaint);
				}
				else
					canvas.drawText("FAILED", Picture.k*470, Picture.k*148, Menu.mPaint);
			}
			Menu.mPaint.setTypeface(Typeface.create(
		            Typeface.DEFAULT, Typeface.BOLD));
			canvas.drawText(Menu.pac, 450*Picture.k, 230*Picture.k, Menu.mPaint);
			canvas.drawText(Menu.pac_ob, 480*Picture.k, 230*Picture.k, Menu.mPaint);
			canvas.drawText(Menu.lvl, Picture.k*470, 290*Picture.k, Menu.mPaint);
			}

		};
		// Pause screen: the frozen scene, panel and inventory icons, with the gameMenu overlay on
		// top.
		mDrawGamePauseMenu = new DrawHelper() {
			@Override
			public void draw(Canvas canvas) {
				draw=true;
				level.onDraw(canvas);
				wody.onDraw(canvas);
				sosed.onDraw(canvas);
				canvas.drawBitmap(panel, 0, y_p, null);// Рисуем индикатор
				x_pic = SetX(22);
				n = invent0;
				while (n < 5 && n != Wody.invent) {
					Wody.inv0 = Wody.inventory.get(n);
					if (Wody.obj_inv_id == Wody.inv0.id && curs_obj) {
						icon = Wody.inv0.bmp2;
					} else {
						icon = Wody.inv0.bmp1;
					}
					canvas.drawBitmap(icon, x_pic, 480, null);// Рисуем значки инвентаря
					x_pic = x_pic + 150;
					n++;
				}
				canvas.drawBitmap(gameMenu,0,0,null);
			}

		};
	mScorePaint.setTextSize(SetX(3));
	mScorePaint.setColor(Color.YELLOW);
	mScorePaint.setTextSize(25 * Picture.k);
	mScorePaint.setTypeface(Typeface.create(
            Typeface.DEFAULT, Typeface.BOLD));
	mScorePaint2.setTextSize(SetX(3));
	mScorePaint2.setColor(Color.RED);
	mScorePaint2.setTextSize(25 * Picture.k);
	mScorePaint2.setTypeface(Typeface.create(
            Typeface.DEFAULT, Typeface.BOLD));
	k=1;
	draw_k=1;
	// panel0 is the clean panel image. panel is a mutable copy that the digits and thumbnail are
	// painted onto through panel_canvas, and it is repainted from panel0 whenever the digits
	// change.
	panel0 = mPicture.Obrezat(R.drawable.panel, width);
	panel = Bitmap.createBitmap(panel0.getWidth(), panel0.getHeight(), Bitmap.Config.ARGB_8888);
	panel_canvas=new Canvas(panel);
	panel_canvas.drawBitmap(panel0, 0, 0, null);
	x_p=(int) (panel.getHeight()*.6635);
	y_p=height-panel.getHeight();
	// Width buckets: 1280→1, 600→0.5, 1920→2, 3840→4, 5000→8. Widths 700–1480 inclusive map to 1.
	if(width>=700&&width<=1480){
		k=1.0f;
		draw_k=k;
	}else if(width<700){
		k=0.5f;
		draw_k=k;
	}else if(width>1480&&width<=2320){
		k=2.0f;
		draw_k=k;
	}else if(width>2320&&width<=4520){
		k=4.0f;
		draw_k=k;
	}else if(width>4520){
		k=8.0f;
		draw_k=k;
	}
	// These sizes override the ones set just above, so the score text ends at 20·Picture.k.
	mScorePaint.setTextSize(20*Picture.k);
	mScorePaint2.setTextSize(20*Picture.k);
	digits[0] = Picture.Obrezat_akran(R.drawable.c0);
	digits[1] = Picture.Obrezat_akran(R.drawable.c1);
	digits[2] = Picture.Obrezat_akran(R.drawable.c2);
	digits[3] = Picture.Obrezat_akran(R.drawable.c3);
	digits[4] = Picture.Obrezat_akran(R.drawable.c4);
	digits[5] = Picture.Obrezat_akran(R.drawable.c5);
	digits[6] = Picture.Obrezat_akran(R.drawable.c6);
	digits[7] = Picture.Obrezat_akran(R.drawable.c7);
	digits[8] = Picture.Obrezat_akran(R.drawable.c8);
	digits[9] = Picture.Obrezat_akran(R.drawable.c9);
	proc = Picture.Obrezat_akran(R.drawable.proc);
	vpered = Picture.Obrezat_akran(R.drawable.st2);
	nazad = Picture.Obrezat_akran(R.drawable.st1);

	proc_x = Math.round(699 * Picture.k);
	frame_time = 90;
	curs_obj=false;
	bmp = Picture.Obrezat_uroven(R.drawable.w_stop);
	invent0=0;
	gradus_bmp=Picture.Obrezat_akran(R.drawable.gradus);
	level = new Level();
	cursor = new Cursor();
	nedovol = Picture.Obrezat_akran(R.drawable.nedovol);
	coursore=true;
	wody = new Wody(bmp, 1,2,this);
	sosed = new Sosed(bmp, 8, 2);
	// The neighbour thumbnail sits at the panel's bottom-left; updateObjects must repaint it after
	// restoring panel0.
	panel_canvas.drawBitmap(Sosed.bmp_min, 0, panel.getHeight()- Sosed.bmp_min.getHeight(), null);// Рисуем миниатюру жителя
	x0 = 0;
	y0 = 0;
	draw_p = false;
	draw_pa = false;
	draw_ch=0;
	sleep = 5;
	run = 1;
	n_fps_n = false;
	runing = true;
	timeFrame = 0;
	mStartMenu = true;
	mPause = false;
	mGame = false;
	mMenu = false;
	shot = true;
	lvl_u2 = false;
	f = false;
	lvl_up = false;
	mPaused=false;
	item_hit=false;
	// At progress 0 only the units digit "0" is drawn, left of the percent sign.
	panel_canvas.drawBitmap(proc, proc_x, panel.getHeight()- Math.round(39* Picture.k), null);
	panel_canvas.drawBitmap(digits[units], proc_x - digits[units].getWidth(), panel.getHeight()
			- Math.round(39* Picture.k), null);
	// Progress is drawn right to left as digits: units, then tens when non-zero. At
	// 57 that gives 7 then 5, and at 7 only the 7 is drawn. For 100 both are 0 and an extra 1
	// (hundreds) goes leftmost.
	if (tens != 0 || progress_lvl == 100) {
		panel_canvas.drawBitmap(digits[tens],
				proc_x - digits[units].getWidth()- digits[tens].getWidth(), panel.getHeight()
				- Math.round(39* Picture.k), null);
		if (progress_lvl == 100) {
			hundreds = 1;
			panel_canvas
					.drawBitmap(digits[hundreds], proc_x - digits[units].getWidth()
							- digits[tens].getWidth() - digits[hundreds].getWidth(),
							panel.getHeight() - Math.round(39* Picture.k), null);
		}
	}
	fps = 0;
	time_fps = time;
	time1 = time;
	nt=0;voi=0;
	max = voi + mon + 1;
	touch=false;
	runing=true;
	draw=true;
	bh=false;
	runing=true;
	if(mediaPlayer!=null)	mediaPlayer.stop();
	if(mediaPlayer!=null)	mediaPlayer.release();
	
	// sound is reassigned after the jingle starts, so the jingle plays now while sound names the
	// in-game track.
	sound=R.raw.jingle_levelstart;
	mediaPlayer=MediaPlayer.create(context2, sound);
	mediaPlayer.setVolume(gromkost_zv*gromkost_muz, gromkost_zv*gromkost_muz);
	mediaPlayer.start();
	run_game=false;
	MyService.Repeat();
	sound=R.raw.ingame2_normal;
	
	// Setting time2 to now makes n_draw 0, so the first update tick comes one frame_time later.
	time = System.currentTimeMillis();
	time2 = time;
	n_draw = (int) ((time - time2) / frame_time);
	
	x=0;
	y=0;
	GameView.x=0;
	GameView.y=0;
	// Clearing start ends this one-shot setup until another caller sets it again.
	start=false;
	if(background!=null)
		background.recycle();
	// Нулевой уровень - обучение
	if (Level.n_level == 0) {
		obuchenie=true;
		runing=false;
		step=0;
	} else {
		obuchenie=false;
		runing=true;
	}
	soundss.play(start_s, gromkost_zv,
			gromkost_zv, 0, 0, 1.0f); 
	}
	
}

/**
 * The parameters are ignored; the call only unlocks drawing, and draw() draws nothing until it has
 * been called.
 */
public void initPositions(int height, int width) {
	
	mInitialized = true;
}

/**
 * Рисуем кадр по таймеру
 * 
 * @param canvas
 */
private void refreshCanvas(Canvas canvas) {
	// A draw request forces three full redraws in a row. Frame 1 sets draw2 and draw3. Frame 2
	// keeps draw3 and clears draw2. Frame 3 clears draw3. From frame 4 on, only the partial path
	// runs, unless draw_p is set.
	fps++;
	if (draw) {
		draw2 = true;
		draw3 = true;
	}
	// The full path draws the level, both characters when their vertical span meets the area above
	// the panel band, and the panel. The partial path only calls onDraw4 and onDraw5 near the
	// characters, and repaints the panel only when a character's current or two-frame-old box
	// overlaps it.
	if (draw_p || draw3) {
		if (draw2 == false) {
			draw3 = false;
		}
		if (draw == false) {
			draw2 = false;
		}
		level.onDraw(canvas);
		level.update(canvas);
		if (Wody.y + y < height - x_p && Wody.y + y + Wody.height * draw_k > 0)
			wody.onDraw(canvas);
		if (Sosed.y + y < height - x_p
				&& Sosed.y + y + Sosed.height * draw_k > 0) {
			sosed.onDraw(canvas);
		}
		canvas.drawBitmap(panel, 0, y_p, null);
		draw = false;
	} else {
		// Если сосед попадает в экран
		if ((Sosed.y + y < height - x_p && Sosed.y + y + Sosed.height * draw_k > 0))
		{
			level.onDraw4(canvas);
		}
		if ((Wody.pol_y22 + y < height - x_p && Wody.pol_y22 + y + Wody.height222
				* draw_k > 0))
		{
			level.onDraw5(canvas);
		}
		level.update(canvas);
		if (Wody.y + y < height - x_p && Wody.y + y + Wody.height * draw_k > 0)
			wody.onDraw(canvas);
		if (Sosed.y + y < height - x_p
				&& Sosed.y + y + Sosed.height * draw_k > 0) {
			sosed.onDraw(canvas);
		}
		// Панель перерисовывается, если персонаж заходит на неё
		if ((Wody.y + y + Wody.height * draw_k > y_p && Wody.y + y < height
				- x_p)
				|| (Wody.pol_y22 + y + Wody.height222 * draw_k > y_p && Wody.pol_y22
						+ y < height - x_p))
		{
			// Wody is checked first; the neighbour test runs only when Wody does not overlap the
			// panel, since one repaint covers both.
			canvas.drawBitmap(panel, 0, y_p, null);
		} else if ((Sosed.y + y + Sosed.height * draw_k > y_p && Sosed.y + y < height
				- x_p)
				|| (Sosed.pol_y22 + y + Sosed.height222 * draw_k > y_p && Sosed.pol_y22
						+ y < height - x_p))
		{
			canvas.drawBitmap(panel, 0, y_p, null);
		}
	}
	// Shifts the position history back one frame, oldest first, so each value is copied before it
	// is overwritten. pol_*22 then holds the box from two frames ago, which the partial path uses
	// to clean up after movement. Wody's one-frame-old x and y are instance fields of wody.
	Sosed.pol_x22=Sosed.pol_x2;
	Sosed.pol_y22=Sosed.pol_y2;
	Sosed.width222=Sosed.width22;
	Sosed.height222=Sosed.height22;
	Sosed.pol_x2=Sosed.pol_x;
	Sosed.pol_y2=Sosed.pol_y;
	Sosed.width22=Sosed.width2;
	Sosed.height22=Sosed.height2;
	Sosed.pol_x=Sosed.x;
	Sosed.pol_y=Sosed.y;
	Sosed.width2=Sosed.width;
	Sosed.height2=Sosed.height;
	Wody.pol_x22=Wody.pol_x2;
	Wody.pol_y22=Wody.pol_y2;
	Wody.width222=Wody.width22;
	Wody.height222=Wody.height22;
	Wody.pol_x2=wody.pol_x;
	Wody.pol_y2=wody.pol_y;
	Wody.width22=Wody.width2;
	Wody.height22=Wody.height2;
	wody.pol_x=Wody.x;
	wody.pol_y=Wody.y;
	Wody.width2=Wody.width;
	Wody.height2=Wody.height;
	
	// Рисуем злость жителя
	if (Sosed.zlost > 0) {
		// The panel is repainted first so the gauge starts clean. The gauge shows the bottom
		// zlost/1000 of gradus_bmp; with a 200 px bitmap and zlost 250, rows 150–200 are drawn at
		// the screen's bottom edge, using integer arithmetic with the multiplication first.
		canvas.drawBitmap(panel, 0, y_p, null);
		if (Sosed.agry == false)
			canvas.drawBitmap(nedovol, 0, height - nedovol.getHeight(), null);

		src = new Rect(0, gradus_bmp.getHeight() - gradus_bmp.getHeight()
				* Sosed.zlost / 1000, gradus_bmp.getWidth(),
		gradus_bmp.getHeight());
		dst = new Rect(0, height - gradus_bmp.getHeight() * Sosed.zlost / 1000,
				gradus_bmp.getWidth(), height);
		canvas.drawBitmap(gradus_bmp, src, dst, null);
	}
	x_pic = SetX(22);
	n = invent0;
	// Up to five slots from invent0: the item held on the cursor uses bmp3, the selected item uses
	// bmp2 plus its bmp4 label, and the rest use bmp1. The slot x advances by bmp1's width plus
	// 12·Picture.k, the same step Touch uses to hit-test.
	while (n < invent0 + 5 && n != Wody.invent) {
		Wody.inv0 = Wody.inventory.get(n);
		if (curs_obj == true && Wody.obj_inv_id == Wody.inv0.id) {
			icon = Wody.inv0.bmp3;
		} else if (Wody.obj_videlen == Wody.inv0.id) {
			icon = Wody.inv0.bmp2;
			canvas.drawBitmap(Wody.inv0.bmp4,
					Math.round(x_pic - Wody.inv0.bmp4.getWidth() * 0.4),
					Math.round(height * 0.87 - Wody.inv0.bmp4.getHeight() - 4
							* k), null);
		} else {
			icon = Wody.inv0.bmp1;
		}
		canvas.drawBitmap(icon, x_pic, y_p + Math.round(panel.getHeight() * 0.55), null);// Рисуем значки инвентаря
		x_pic = x_pic + Wody.inv0.bmp1.getWidth() + 12 * Picture.k;
		n++;
	}
	// The back arrow appears only when the list has scrolled; the forward arrow only when more
	// than five items remain from invent0.
	if (invent0 > 0) {
		canvas.drawBitmap(nazad, Math.round(121 * Picture.k), y_p
				+ Math.round(80 * Picture.k), null);
	}
	if (invent0 + 5 < Wody.invent) {
		canvas.drawBitmap(vpered, Math.round(543 * Picture.k), y_p
				+ Math.round(80 * Picture.k), null);
	}
	cursor.onDraw(canvas);

	// Shows pranks done out of the level maximum, and below it Sosed.pakosti_podr.
	canvas.drawText(Sosed.pakosti + "/" + Level.max_pac,
			SetX(96), y_p + Math.round(panel.getHeight() * 0.65), mScorePaint);// Рисуем индикатор состояния
	canvas.drawText(Sosed.pakosti_podr + "",
			SetX(96), y_p + Math.round(panel.getHeight() * 0.9), mScorePaint2);// Рисуем индикатор состояния
	
}

/*
 * Обновляем объекты
 */
private void updateObjects() {
	// Callers set n_draw to 1 on a tick, so this runs once per tick. A pending point is shown per
	// tick: from 57 with 3 pending, the panel reads 58, 59, then 60.
	if (n_draw != 0) {
		if (plus_progress > 0) {
			progress_lvl++;
			plus_progress--;
			units = progress_lvl % 10;
			tens = progress_lvl / 10;
			// The clean panel and thumbnail are restored before the new digits are drawn, so the
			// old digits don't show through.
			panel_canvas.drawBitmap(panel0, 0, 0, null);
			panel_canvas.drawBitmap(Sosed.bmp_min, 0, panel.getHeight()
					- Sosed.bmp_min.getHeight(), null);// Рисуем миниатюры жителя в индикаторе
			// At 100, progress_lvl / 10 would be 10, past the end of digits[], so the tens digit
			// is forced to 0.
			if (progress_lvl == 100) {
				tens = progress_lvl % 10;
			}
			panel_canvas.drawBitmap(proc, proc_x, panel.getHeight() - Math.round(39 * Picture.k), null);
			panel_canvas.drawBitmap(digits[units], proc_x - digits[units].getWidth(), panel
					.getHeight()
					- Math.round(39 * Picture.k), null);
			if (tens != 0 || progress_lvl == 100) {
				panel_canvas.drawBitmap(digits[tens], proc_x - digits[units].getWidth()
						- digits[tens].getWidth(), panel.getHeight() - Math.round(39 * Picture.k),
						null);
				if (progress_lvl == 100) {
					hundreds = 1;
					panel_canvas.drawBitmap(digits[hundreds], proc_x - digits[units].getWidth()
							- digits[tens].getWidth() - digits[hundreds].getWidth(), panel.getHeight()
							- Math.round(39 * Picture.k), null);
				}
			}
		}
		// Characters advance only on ticks, at the frame_time rate, not on every poll.
		wody.update();
		sosed.update();
	}
}

public void doKeyUp() {
	touch=false;
}

/**
 * Draws one frame with the helper under the holder's lock, and only after initPositions. Any
 * exception while locking or drawing drops the frame; the finally block still posts a canvas that
 * was locked.
 */
void draw(DrawHelper helper) {
	Canvas canvas = null;
	try {
		canvas = mSurfaceHolder.lockCanvas();
		synchronized (mSurfaceHolder) {
			if (mInitialized) {
				helper.draw(canvas);
			}
		}
	} catch (Exception e) {
		return;
	} finally {
		// do this in a finally so that if an exception is thrown
		// we don't leave the Surface in an inconsistent state
		if (canvas != null) {
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}
}

/**
 * Converts a percentage of screen width to pixels: with width 1280, SetX(22) is 281.6.
 */
public static float SetX(double x) {
	return (float) (width * x / 100.0);
}
public static float SetY(double y) {
	return (float) (height * y / 100.0);
}

/**
 * Handles one tap. It checks the pause button, classifies what lies under the cursor into
 * Cursor.a, and handles inventory clicks. Wody acts only when the tap lands within 50·k of the
 * previous tap; otherwise the tap becomes the new anchor. Finally it applies and clamps camera
 * scrolling.
 */
public void Touch() {
	Cursor.x = GameView.x1;
	Cursor.y = GameView.y1;
	if (touch&&Uptouch) {
		// Нажатие на кнопку паузы
		if (Cursor.x > SetX(90) && Cursor.y < y_p + Math.round(panel.getHeight() * 0.65) && Cursor.y > y_p) {
			// The pause button is the right 10% of the screen across the upper 65% of the panel.
			// Resetting time2 and n_draw stops the paused time from counting as missed ticks.
			runing = !runing;
			game_pause_menu = !game_pause_menu;
			time = System.currentTimeMillis();
			time2 = time;
			n_draw = 0;
			touch = false;
			draw = true;
		}
		draw = true;
		cursor.update();
		// Only taps above the panel band are tested against level objects, in level coordinates
		// (the cursor minus the camera offset).
		if (Cursor.y <= height - x_p) {
			item_hit = false;Wody.obj_videlen = 0;
			i = 0;
			// Objects not under the cursor set code 1. The first object under the cursor ends the
			// search; if it is animating (frame_uprav and not on its last frame), Cursor.a keeps
			// the value set by earlier misses.
			while (i < Level.num_obj) {
				obj0 = Level.obj.get(i);
				if (obj0.Possition(Cursor.x-x, Cursor.y-y) == false) {
					// курсор не на обьекте
					Cursor.a=1;
					i++;
					continue;
				}
				if ((obj0.frame_uprav && obj0.currentFrame ==  obj0.BMP_COLUMNS_ - 1) || (!obj0.frame_uprav)) {
					if (curs_obj == true) {
						Cursor.a=10;// Если достаём предмет
					} else {
						Cursor.a = obj0.type;
						if (obj0.id_p == 0 && obj0.vosmogna_pakost)
							if(obj0.pakost == false)
								Cursor.a=15;// Если курсор надо поставить на пакость
							else
								Cursor.a=8;// Если курсор надо поставить на ящик, в который уже положена пакость
					}
					Wody.n_obj = i;
					i=Level.num_obj;
				}
				break;
			}
			// With nothing held, a tap in Wody's own room becomes a walk (2) when it falls in the
			// floor band: 564k–624k for floor 1, 284k–344k for floor 2, plus y_sdvig. With k 1 and
			// y_sdvig 0, a level y of 600 on floor 1 gives 2. A tap in another room gives 2
			// whenever Cursor.room is non-zero.
			if((Cursor.a==3||Cursor.a==1)&&curs_obj==false){
				if(Wody.lvl ==  Cursor.lvl && Wody.room ==  Cursor.room){
					if(Cursor.a==1){
						if(Wody.lvl==1&&Cursor.y-y>=564*k+y_sdvig&&Cursor.y-y<=624*k+y_sdvig){
							Cursor.a=2;
						}else if(Wody.lvl==2&&Cursor.y-y>=284*k+y_sdvig&&Cursor.y-y<=344*k+y_sdvig)
						{
							Cursor.a=2;
						}
					}
				}else if(Cursor.room!=0){
					// пользователь кликнул на дверь другой комнаты
					Cursor.a=2;
				}
			}
		}
		Cursor.change();
		touch=false;
		// Taps in the panel band go to the inventory: the arrows scroll it by one, and the slots
		// are hit-tested by x only.
		if (Cursor.y > height - x_p
				&& Cursor.y < height) {
			x_pic = SetX(22);
			Cursor.a = 1;
			// The back arrow spans 121–164 and the forward arrow 543–616, both times Picture.k;
			// forward needs more than five items from invent0.
			if (Cursor.x < 164 * Picture.k
					&& Cursor.x > 121 * Picture.k && invent0 > 0) {
				invent0--;
			} else if (Cursor.x < 616 * Picture.k
					&& Cursor.x > 543 * Picture.k
					&& invent0 < Wody.inventory.size() - 5) {
				invent0++;
			}

			item_hit = false;
			n = invent0;

			// First click on a slot selects it (obj_videlen). A second click either triggers an
			// instant prank item (m_pakost) or picks the item up onto the cursor, with n_inv
			// counting from 1. Clicking the held item drops it back.
			while (n < invent0 + 5 && n != Wody.inventory.size()) {
				Wody.inv0 = Wody.inventory.get(n);
				if (Cursor.x > x_pic
						&& Cursor.x < x_pic
								+ Wody.inv0.bmp1.getWidth()) {
					item_hit = true;
					Wody.inv0 = Wody.inventory.get(n);
					Cursor.a = 9;
					if (Wody.obj_videlen == Wody.inv0.id
							&& curs_obj == false) {
						if(Wody.inv0.id==Wody.mgnoven_pakost)
						{
							Wody.m_pakost = true;
						}else{
							curs_obj = true;
							Wody.obj_inv_id = Wody.obj_videlen;
							Wody.obj_videlen = 0;
							Wody.n_inv = n + 1;
						}
					}
					else if (Wody.obj_inv_id == Wody.inv0.id
							&& curs_obj == true) {
						Wody.obj_inv_id = 0;
						curs_obj = false;
					} else {
						if (Wody.obj_videlen != Wody.inv0.id)
						{
							curs_obj = false;
							Wody.obj_videlen = Wody.inv0.id;
						}
					}
					break;
				}
				x_pic = x_pic + Wody.inv0.bmp1.getWidth() + 12 * Picture.k;
				n++;
			}
			// A panel tap that misses every slot clears the selection.
			if (item_hit == false) {
				Wody.obj_videlen = 0;
			}
		}
		
		Cursor.change();
		// The box is open, so a second tap exactly 50·k away counts as a new anchor. Empty spots
		// (1) and inventory clicks (9) never start an action, and an action taken while holding an
		// item (10) releases it.
		if ((Cursor.x - cursor.x0) < 50 * k
				&& (cursor.x0 - Cursor.x) < 50 * k
				&& (Cursor.y - cursor.y0) < 50 * k
				&& (cursor.y0 - Cursor.y) < 50 * k) {

			if ((Cursor.a != 1)
					&& (Cursor.a != 9)){
				wody.Action(Cursor.x,Cursor.y);

					if(Cursor.a==10)
						curs_obj = false;
				}
		} else {
			cursor.x0 = Cursor.x;
			cursor.y0 = Cursor.y;
		}
		Uptouch=false;
	}
	// Applies the drag only if x stays between 0 and -x_sdvig; otherwise x snaps to the nearer
	// bound. With x_sdvig -500, x 480 and a drag of 40, the sum overshoots and x becomes 500.
	if (x + x_sdvig + GameView.x <= 0 && x + GameView.x >= 0) {
		x += GameView.x;
	} else if (x + x_sdvig + GameView.x > 0) {
		x = -x_sdvig;
	} else {
		x = 0;
	}
	if (y + y_sdvig + GameView.y <= 0 && y + GameView.y >= 0) {
		y += GameView.y;
	} else if (y + y_sdvig + GameView.y > 0) {
		y = -y_sdvig;
	} else {
		y = 0;
	}
	GameView.x=0;
	GameView.y=0;
}
/**
 * Same handling as Touch, but gated by the tutorial step in ob0. Step type 1 completes on a tap
 * within a fixed 50 px of the target in level coordinates. Type 3 completes the same way but in
 * screen coordinates on the panel. Type 2 lets Wody act only within 100 px of the target, so
 * actions elsewhere are ignored.
 */
public void Touch_ob(Obuchenie_action ob0) {
	Cursor.x = GameView.x1;
	Cursor.y = GameView.y1;
	if (touch&&Uptouch) {
		// Нажатие на кнопку паузы
		if (Cursor.x > SetX(90) && Cursor.y < y_p + Math.round(panel.getHeight() * 0.65) && Cursor.y > y_p) {
			// Pausing during the tutorial ends it: with obuchenie and runing both false, the
			// tutorial and play loops exit, and run() moves on to the menu.
			if (!obuchenie) {
				runing = !runing;
			} else {
				obuchenie = !obuchenie;
				runing = false;
			}
			game_pause_menu = !game_pause_menu;
			time = System.currentTimeMillis();
			time2 = time;
			n_draw = 0;
			touch = false;
			draw = true;
		}
		draw = true;
		cursor.update();
		if (Cursor.y <= height - x_p) {	item_hit = false;
		if((i_plus==false)&&ob0.curs==1&&(i_plus==false)
				&& Math.abs(Cursor.x-x - ob0.x)<50
				&& Math.abs(Cursor.y-y - ob0.y)<50){
			i_plus=true;
			}Wody.obj_videlen = 0;
			i = 0;
			while (i < Level.num_obj) {
				obj0 = Level.obj.get(i);
				if (obj0.Possition(Cursor.x-x, Cursor.y-y) == false) {
					// курсор не на обьекте
					Cursor.a=1;
					i++;
					continue;
				}
				if ((obj0.frame_uprav && obj0.currentFrame ==  obj0.BMP_COLUMNS_ - 1) || (!obj0.frame_uprav)) {
					if (curs_obj == true) {
						Cursor.a=10;// Если достаём предмет
					} else {
						Cursor.a = obj0.type;
						if (obj0.id_p == 0 && obj0.vosmogna_pakost)
							if(obj0.pakost == false)
								Cursor.a=15;// Если курсор надо поставить на пакость
							else
								Cursor.a=8;// Если курсор надо поставить на ящик, в который уже положена пакость
					}
					Wody.n_obj = i;
					i=Level.num_obj;
				}
				break;
			}
			if((Cursor.a==3||Cursor.a==1)&&curs_obj==false){
				if(Wody.lvl ==  Cursor.lvl && Wody.room ==  Cursor.room){
					if(Cursor.a==1){
						if(Wody.lvl==1&&Cursor.y-y>=564*k+y_sdvig&&Cursor.y-y<=624*k+y_sdvig){
							Cursor.a=2;
						}else if(Wody.lvl==2&&Cursor.y-y>=284*k+y_sdvig&&Cursor.y-y<=344*k+y_sdvig)
						{
							Cursor.a=2;
						}
					}
				}else if(Cursor.room!=0){
					// пользователь кликнул на дверь другой комнаты
					Cursor.a=2;
				}
			}
		}
		Cursor.change();
		touch=false;
		if (Cursor.y > height - x_p
				&& Cursor.y < height) {
// Inventory targets are compared without the camera offset, because their coordinates are in
// screen space.
if((i_plus==false)&&ob0.curs==3&&(i_plus==false)
		&& Math.abs(Cursor.x-ob0.x)<50
		&& Math.abs(Cursor.y-ob0.y)<50){
	i_plus=true;
}x_pic = SetX(22);
			Cursor.a = 1;
			if (Cursor.x < 164 * Picture.k
					&& Cursor.x > 121 * Picture.k && invent0 > 0) {
				invent0--;
			} else if (Cursor.x < 616 * Picture.k
					&& Cursor.x > 543 * Picture.k
					&& invent0 < Wody.inventory.size() - 5) {
				invent0++;
			}

			item_hit = false;
			n = invent0;

			while (n < invent0 + 5 && n != Wody.inventory.size()) {
				Wody.inv0 = Wody.inventory.get(n);
				if (Cursor.x > x_pic
						&& Cursor.x < x_pic
								+ Wody.inv0.bmp1.getWidth()) {
					item_hit = true;
					Wody.inv0 = Wody.inventory.get(n);
					Cursor.a = 9;
					if (Wody.obj_videlen == Wody.inv0.id
							&& curs_obj == false) {
						if(Wody.inv0.id==Wody.mgnoven_pakost)
						{
							Wody.m_pakost = true;
						}else{
							curs_obj = true;
							Wody.obj_inv_id = Wody.obj_videlen;
							Wody.obj_videlen = 0;
							Wody.n_inv = n + 1;
						}
					}
					else if (Wody.obj_inv_id == Wody.inv0.id
							&& curs_obj == true) {
						Wody.obj_inv_id = 0;
						curs_obj = false;
					} else {
						if (Wody.obj_videlen != Wody.inv0.id)
						{
							curs_obj = false;
							Wody.obj_videlen = Wody.inv0.id;
						}
					}
					break;
				}
				x_pic = x_pic + Wody.inv0.bmp1.getWidth() + 12 * Picture.k;
				n++;
			}
			if (item_hit == false) {
				Wody.obj_videlen = 0;
			}
		}
		
		Cursor.change();
		if ((Cursor.x - cursor.x0) < 50 * k
				&& (cursor.x0 - Cursor.x) < 50 * k
				&& (Cursor.y - cursor.y0) < 50 * k
				&& (cursor.y0 - Cursor.y) < 50 * k) {

			if ((Cursor.a != 1)
					&& (Cursor.a != 9)){
				// Wody.Action runs only on type 2 steps and only near the target, so outside such
				// steps taps move the cursor but never trigger an action.
				if (ob0.curs==2&&(i_plus==false)
						&& Math.abs(Cursor.x-x - ob0.x)<100
						&& Math.abs(Cursor.y-y - ob0.y)<100){
				wody.Action(Cursor.x,Cursor.y);
				i_plus=true;
				}

					if(Cursor.a==10)
						curs_obj = false;
				}
		} else {
			cursor.x0 = Cursor.x;
			cursor.y0 = Cursor.y;
		}
		Uptouch=false;
	}
	// Same camera clamp as Touch.
	if (x + x_sdvig + GameView.x <= 0 && x + GameView.x >= 0) {
		x += GameView.x;
	} else if (x + x_sdvig + GameView.x > 0) {
		x = -x_sdvig;
	} else {
		x = 0;
	}
	if (y + y_sdvig + GameView.y <= 0 && y + GameView.y >= 0) {
		y += GameView.y;
	} else if (y + y_sdvig + GameView.y > 0) {
		y = -y_sdvig;
	} else {
		y = 0;
	}
	GameView.x=0;
	GameView.y=0;
}
/**
 * Цикл игры
 */
private void GameRun() {
	// Ticks are not caught up: with frame_time 90 and 200 ms elapsed, n_draw becomes 2, is clamped
	// to 1, one update runs and time2 jumps to now, so the extra 110 ms are dropped. Drawing
	// happens only on a tick or while draw_p is set.
	while (runing) {
		time = System.currentTimeMillis();
		n_draw = (int) ((time - time2) / frame_time);
			if (n_draw != 0 || draw_p) {
			if (n_draw != 0) {
				n_draw = 1;
				time2 = time;
				updateObjects();
			}
			// Taps are ignored while Wody.pipec is set, but frames are still drawn.
			if(!Wody.pipec)	{
			Touch();}
				draw(mDrawScreen);
			// Конец уровня
			if(Sosed.pakosti >= Level.max_pac && !Sosed.agry || Wody.game_over ||progress_lvl >=100||Wody.out){
				// Since && binds tighter than ||, the level ends on: enough pranks with the
				// neighbour not angry, game over, full progress, or Wody leaving. Pending progress
				// is added at once; reaching 100 caps it and counts every prank as done. Otherwise
				// an angry or repairing neighbour adds one prank.
				progress_lvl += plus_progress;
				plus_progress=0;
				if(progress_lvl>=100){
					progress_lvl=100;
					Sosed.pakosti = Level.max_pac;
				}else{
					if(Sosed.agry|| Sosed.repar){
						Sosed.pakosti+=1;
					}
				}
				runing=false;
				game_out_menu=true;
				touch=false;
				draw=true;
				if(!Wody.game_over){
				// Centres the camera on Wody at (400k, 250k) without the scroll clamp, which the
				// next Touch applies.
				x = (int) (400*k - Wody.x);
				y = (int) (250*k - Wody.y);
				}
			}
		}
		// Сон
		try {
			// Sleeps 5 ms between polls, so the clock is checked often enough to hit each 90 ms
			// tick closely.
			sleep(sleep);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	// SetX(0) and SetY(0) are both 0, so this resets the stored touch point.
	touchX = SetX(00);
	touchY = SetY(0);
}

/**
 * Runs the tutorial for level 0: it builds 13 instructions in the chosen language, shows one at a
 * time with an arrow at its target, and moves on once Touch_ob sets i_plus and Wody has gone idle.
 */
private void Obuchenie() {
	text_box=Picture.Obrezat_akran(R.drawable.wi);
	arrow=Picture.Obrezat_akran(R.drawable.st);
	mScorePaint3 = new Paint();
	touch=false;
	Uptouch=false;
	mScorePaint3.setStrokeWidth(1);
	mScorePaint3.setStyle(Paint.Style.FILL);
	mScorePaint3.setTextAlign(Paint.Align.CENTER);
	mScorePaint3.setColor(Color.BLUE);
	mScorePaint3.setTextSize(30);
	mScorePaint3.setTextSize(SetX(3));
	mScorePaint3.setColor(Color.BLACK);
	mScorePaint3.setTextSize(20 * Picture.k);
	mScorePaint3.setTypeface(Typeface.create(
            Typeface.DEFAULT, Typeface.BOLD_ITALIC));
	st_draw=false;
	i_plus=false;
	// Each step holds a target point and a mode in curs: 1 is a hover in level coordinates, 2 an
	// action there, 3 an inventory slot in screen coordinates.
	ArrayList<Obuchenie_action> obuch = new ArrayList<Obuchenie_action>();
	//Кадр обучения 1
	Obuchenie_action ob;
	if(language==1){
		ob= new Obuchenie_action("Привет! Установите курсор в область", 592, 582, 1);
		ob.str2="экрана под стрелкой";
	}else{
		ob= new Obuchenie_action("Hello! Place the cursor", 592, 582, 1);
		ob.str2="in the screen area below the arrow";
	}obuch.add(ob);
	
	//Кадр обучения 2
	Obuchenie_action ob1;
	if(language==1){
		ob1= new Obuchenie_action("Коснитесь там же, чтобы", 592, 582,2);
		ob1.str2="указать Вуди, куда идти";
	}else{
		ob1= new Obuchenie_action("Tap there to indicate", 592, 582,2);
		ob1.str2="Woody, where to go";
	}obuch.add(ob1);
	
	Obuchenie_action ob2;
	if(language==1){
		ob2= new Obuchenie_action("Сдвиньте камеру влево",113,484,1);
		ob2.str2="и установите курсор на аптечку";
	}else{
		ob2= new Obuchenie_action("Move the camera to the left and place",113,484,1);
		ob2.str2="the cursor on the first aid kit";
	}obuch.add(ob2);
	
	Obuchenie_action ob3;
	if(language==1){
		ob3= new Obuchenie_action("Коснитесь там же, чтобы",113,484,2);
		ob3.str2="попросить Вуди, обыскать аптечку";
	}else{
		ob3= new Obuchenie_action("Tap there to ask Woody,",113,484,2);
		ob3.str2="search the medicine cabinet";
	}obuch.add(ob3);
	
	Obuchenie_action ob4;
	if(language==1){
		// The inventory steps target 25% of screen width at 0.55 of the panel height below y_p,
		// matching where refreshCanvas draws the first slots.
		ob4= new Obuchenie_action("Наведите курсор на",Math.round(SetX(25)),Math.round(y_p+Math.round(panel.getHeight()*.55)),3);
		ob4.str2="предмет из инвентаря";
	}else{
		ob4= new Obuchenie_action("Place your cursor",Math.round(SetX(25)),Math.round(y_p+Math.round(panel.getHeight()*.55)),3);
		ob4.str2="on the item in the inventory";
	}obuch.add(ob4);
	
	Obuchenie_action ob5;
	if(language==1){
		ob5= new Obuchenie_action("Нажмите на предмет еще раз,",Math.round(SetX(25)),Math.round(y_p+Math.round(panel.getHeight()*.55)),3);
		ob5.str2="чтобы активировать его";
	}else{
		ob5= new Obuchenie_action("Click on the item again",Math.round(SetX(25)),Math.round(y_p+Math.round(panel.getHeight()*.55)),3);
		ob5.str2="to activate it";
	}obuch.add(ob5);
	
	Obuchenie_action ob6;
	if(language==1){
		ob6= new Obuchenie_action("На кухне есть бинокль.",1337,264,1);
		ob6.str2="Установите курсор на него";
	}else{
		ob6= new Obuchenie_action("The kitchen has a pair of binoculars.",1337,264,1);
		ob6.str2="Position the cursor on it.";
	}obuch.add(ob6);
	Obuchenie_action ob7;
	if(language==1){
		ob7= new Obuchenie_action("Нажмите на бинокль еще раз,",1337,264,2);
		ob7.str2="чтобы использовать клей";
	}else{
		ob7= new Obuchenie_action("Click on the binoculars again",1337,264,2);
		ob7.str2="to use glue";
	}obuch.add(ob7);
	
	Obuchenie_action ob8;
	if(language==1){
		ob8= new Obuchenie_action("А теперь спрячемся в шкаф. Наведите",697,498,1);
		ob8.str2="курсор на шкаф на первом этаже";
	}else{
		ob8= new Obuchenie_action("And now hide in the closet. Move",697,498,1);
		ob8.str2="the cursor to closet on the first floor";
	}obuch.add(ob8);
	
	Obuchenie_action ob9;
	if(language==1){
		ob9= new Obuchenie_action("Нажмите на шкаф еще раз и",697,498,2);
		ob9.str2="наблюдайте за соседом";
	}else{
		ob9= new Obuchenie_action("Click on the cabinet again",697,498,2);
		ob9.str2="and watch the neighbor";
	}obuch.add(ob9);
	
	Obuchenie_action ob10;
	if(language==1){
		ob10= new Obuchenie_action("Чтобы закончить уровень,",1344,563,1);
		ob10.str2="наведите курсор на двор перед домом";
	}else{
		ob10= new Obuchenie_action("To finish a level, move",1344,563,1);
		ob10.str2="the cursor to the front yard";
	}obuch.add(ob10);
	
	Obuchenie_action ob11;
	if(language==1){
		ob11= new Obuchenie_action("И попросите Вуди",1344,563,2);
		ob11.str2="выйти из дома";
	}else{
		ob11= new Obuchenie_action("And ask Woody",1344,563,2);
		ob11.str2="out of the house";
	}obuch.add(ob11);
	
	Obuchenie_action ob12;
	if(language==1){
		ob12= new Obuchenie_action("Хорошая работа!",9344,563,2);
		obuch.add(ob12);
	}else{
		ob12= new Obuchenie_action("Good job!",9344,563,2);
		obuch.add(ob12);
	}ob12 = obuch.get(step);
	// The arrow is centred on the target, and its bottom sits 0.3 of its height above it. With the
	// arrow 100 px tall and target y 582, the top is at 452 and the bottom at 552.
	draw_x=Math.round(ob12.x
			-Math.round(arrow.getWidth()*0.5));
	draw_y=Math.round(ob12.y
			-Math.round(arrow.getHeight()*1.3));
	str=ob12.str;
	if(ob12.str2!=null)
		str2=ob12.str2;
	else
		str2=null;
	// step is a field and survives the call. It starts at 0, shows step 0, and then points at the
	// step to show next.
	if(step==0)
		step+=1;
	while(obuchenie){
		time = System.currentTimeMillis();
		n_draw = (int) ((time - time2) / frame_time);
			if (n_draw != 0 || draw_p) {
			if (n_draw != 0) {
				n_draw = 1;
				time2 = time;
				// Wody moves on every tick; the neighbour stays still until the last two steps
				// (step 11 or later of 13).
				wody.update();
				// Сосед начинает двигаться только в конце обучения
				if(step>=obuch.size()-2){
					sosed.update();
				}
			}
			Touch_ob(ob12);
			// Переход к следующему кадру обучения, когда Вуди закончил действие
			if(i_plus==true&&
					!Wody.action
			&&!Wody.walk_action
			&&!Wody.walk_pakost
			&& !Wody.pakost
			&& !Wody.walk_preach
			&& Wody.xSpeed==0
			&& !Wody.auto
			&& !Wody.door){
				// The next instruction is shown only after Wody has stopped walking, acting and
				// moving (every listed flag false and xSpeed 0), so text doesn't change
				// mid-action.
				i_plus=false;
				draw=true;
				ob12 = obuch.get(step);
				str=ob12.str;
				if(ob12.str2!=null)
					str2=ob12.str2;
				else
					str2=null;
				draw_x=Math.round(ob12.x
						-Math.round(arrow.getWidth()*0.5));
				draw_y=Math.round(ob12.y
						-Math.round(arrow.getHeight()*1.3));
				// Only inventory steps draw the arrow in screen coordinates.
				if(ob12.curs==3){
					st_draw=true;
				}else{
					st_draw=false;
				}
				step+=1;
				// After the last step the level counts as complete: 100% progress and 4 pranks,
				// then it leaves through the end-of-level screen like GameRun.
				if(step>=obuch.size()){
					progress_lvl = 100;
					Sosed.pakosti = 4;
					obuchenie=false;
					runing=false;
					game_out_menu=true;
					touch=false;
					draw=true;
					if(!Wody.game_over){
					x = (int) (400*k - Wody.x);
					y = (int) (250*k - Wody.y);
					}
					// touch was just cleared, so this call only clamps the camera just centred on
					// Wody and resets the scroll deltas.
					Touch_ob(ob12);
				}
			}
			draw(mDrawObuchen);
		}
		try {
			sleep(sleep);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	// The tutorial bitmaps are freed once the loop exits and are loaded again on the next call;
	// mDrawObuchen must not be drawn in between.
	text_box.recycle();
	text_box=null;
	arrow.recycle();
	arrow=null;
	
	touchX = SetX(00);
	touchY = SetY(0);
}

/**
 * Callback that draw() hands the locked canvas to; each screen and overlay is one implementation.
 */
interface DrawHelper {
	void draw(Canvas canvas);
}
}
