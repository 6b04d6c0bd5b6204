/*
 * Builds the chosen level into static lists that the rest of the game reads. The constructor
 * computes the screen offsets, copies the house into a mutable bitmap, fills obj, put, walk_put
 * and walk_alarm through level0 or level1, records the counts and paints each visible object onto
 * the house. wx and wy map design px to world px, and lvl maps world px back to a floor, room and
 * object. During play, the draw methods restore patches of the house under moving figures, and the
 * two door methods keep the neighbour's floor and room in step with where he stands.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The house (design 1480 x 720 px, world = design * GameManager.k + sdvig) and level n_level in
 * it: the objects, the neighbour's route, Wody's start. Floor 2 lies above y 350 (bedroom, room 2,
 * left of x 668; kitchen, room 1), floor 1 above y 630 (living room 1, hall 2 from x 668, front
 * yard 3 from x 1250). The house bitmap, and the pictures painted on it, stay at design size and
 * are drawn at world scale.
 */
public class Level {
	static ArrayList<LevelObject> obj;
	static int num_obj;
	static ArrayList<Putevie_tochki> put;
	static int putev_tochek;
	static ArrayList<Putevie_tochki> walk_put;
	static int walk_tochek;
	static ArrayList<Putevie_tochki> walk_alarm;
	static ArrayList<Putevie_tochki> walk_peremena;
	static Canvas level_canvas;
	static int max_pac;
	static int min_proc;
	static int n_level;
	// where Wody starts: design x and floor
	static int wody_x, wody_lvl;
	private static Bitmap level_bmp;

	public Level() {
		// The offset is negative when the scaled house is bigger than the screen, otherwise 0;
		// e.g. width 1280 with k 1.5 gives min(0, 1280 - 2220) = -940.
		GameManager.x_sdvig = Math.min(0, Math.round(GameManager.width - 1480 * GameManager.k));
		GameManager.y_sdvig = Math.min(0, Math.round(GameManager.height - 720 * GameManager.k));
		// The house is copied into a mutable ARGB_8888 bitmap because a Canvas can only draw on a
		// mutable bitmap.
		level_bmp = Picture.Obrezat_uroven(R.drawable.dom).copy(Bitmap.Config.ARGB_8888, true);
		level_canvas = new Canvas(level_bmp);
		obj = new ArrayList<LevelObject>();
		put = new ArrayList<Putevie_tochki>();
		walk_put = new ArrayList<Putevie_tochki>();
		walk_alarm = new ArrayList<Putevie_tochki>();
		walk_peremena = new ArrayList<Putevie_tochki>();
		// Reset before the builder runs, because level1 sets it again.
		Wody.mgnoven_pakost = 0;
		if (n_level == 0)
			level0();
		else
			level1();
		num_obj = obj.size();
		putev_tochek = put.size();
		walk_tochek = walk_put.size();
		// The first picture of each painted object goes onto the house at design coordinates,
		// because the house bitmap is at design size.
		for (LevelObject o : obj)
			if (o.draw_obj)
				level_canvas.drawBitmap(o.pic_obj.get(0), o.draw_x, o.draw_y, null);
	}

	/** The tutorial: glue from the first-aid cabinet on the binoculars, the closet, the yard. */
	private void level0() {
		max_pac = 4;
		min_proc = 50;
		wody_x = 300;
		wody_lvl = 1;
		item(object(83, 450, 60, 70, 4, R.drawable.obj_aptechka), 1, R.drawable.inv_klei, GameManager.language == 1 ? "Клей" : "Glue");
		LevelObject binokl = object(1307, 240, 60, 50, 3, R.drawable.obj_binokl);
		// id_p 1 ties the binoculars to item 1, the glue that is found in the cabinet.
		binokl.id_p = 1;
		object(670, 440, 60, 185, 5, R.drawable.obj_shkaf);
		// Type 6 with no picture: an area that is not drawn, where the cursor shows leaving the
		// house.
		object(1290, 500, 110, 120, 6, 0);
		LevelObject krovat = object(300, 262, 120, 80, 1, R.drawable.obj_krovat);

		Putevie_tochki p = point(krovat, 380, 154, R.drawable.alb, 8);
		// These replace the defaults from point(), which are 7, 7 and 1 for 8 columns.
		p.uz1_action = 2;
		p.uz2_action = 5;
		p.repeat_action = 2;
		put.add(p);
		p = point(binokl, 1290, 154, R.drawable.s_binokl, 8);
		pac(p, R.drawable.s_binokl_pac, 25).zlost = true;
		put.add(p);
	}

	/**
	 * Level 1: Wody starts in the front yard. The neighbour's route: bed, bathroom (a door),
	 * fridge then table (his sandwich), TV, armchair, hall shelf, the window while he is alarmed,
	 * past the mirror, wardrobe. Pranks: pepper in the sandwich, the TV broken (he repairs it),
	 * glue on the armchair, his remote taken, marbles on the hall carpet (seen on approach), the
	 * firecracker (he runs to the front door).
	 */
	private void level1() {
		max_pac = 7;
		min_proc = 50;
		wody_x = 1270;
		wody_lvl = 1;
		boolean ru = GameManager.language == 1;
		LevelObject dver = object(60, 154, 90, 190, 1, R.drawable.obj_dver);
		LevelObject krovat = object(300, 262, 120, 80, 1, R.drawable.obj_krovat);
		LevelObject shkaf = object(180, 170, 80, 174, 1, R.drawable.obj_garderob);
		LevelObject sunduk = object(560, 280, 80, 64, 4, R.drawable.obj_sunduk);
		item(sunduk, 3, R.drawable.inv_shariki, ru ? "Шарики" : "Marbles");
		LevelObject holod = object(760, 194, 80, 150, 3, R.drawable.obj_holod);
		holod.id_p = 2;
		holod.invent = new SosedInventoryObject(1);
		LevelObject stol = object(880, 284, 130, 60, 1, R.drawable.obj_stol);
		LevelObject polka_kuhnya = object(1180, 200, 70, 50, 4, R.drawable.obj_polka);
		item(polka_kuhnya, 2, R.drawable.inv_perec, ru ? "Перец" : "Pepper");
		LevelObject vaza = object(1300, 290, 60, 54, 4, R.drawable.obj_vaza);
		item(vaza, 6, R.drawable.inv_banan, ru ? "Банан" : "Banana");
		LevelObject aptechka = object(60, 450, 60, 70, 4, R.drawable.obj_aptechka);
		item(aptechka, 1, R.drawable.inv_klei, ru ? "Клей" : "Glue");
		LevelObject tv = object(150, 505, 80, 60, 1, 0);
		tv.vosmogna_pakost = true;
		tv.sprite = true;
		tv.res = R.drawable.tv;
		tv.BMP_COLUMNS = 4;
		tv.res_pakost = R.drawable.tv_broken;
		tv.BMP_COLUMNS_pakost = 2;
		// The TV's sheet is loaded now. draw_x and draw_y are set by hand because object() skips
		// them when res is 0, and update() draws sprites at them.
		tv.sheet(tv.res, tv.BMP_COLUMNS);
		tv.draw_x = 150;
		tv.draw_y = 505;
		LevelObject kreslo = object(250, 535, 90, 90, 3, R.drawable.obj_kreslo);
		kreslo.id_p = 1;
		LevelObject polka = object(700, 470, 70, 50, 4, R.drawable.obj_polka);
		item(polka, 4, R.drawable.inv_pult, ru ? "Пульт" : "Remote");
		LevelObject okno = object(760, 380, 70, 60, 1, R.drawable.obj_okno);
		LevelObject kovjor = object(850, 600, 160, 25, 3, R.drawable.obj_kovjor);
		kovjor.id_p = 3;
		LevelObject zerkalo = object(1000, 460, 40, 80, 1, R.drawable.obj_zerkalo);
		LevelObject vhod = object(1195, 435, 50, 190, 1, R.drawable.obj_vhod);
		LevelObject bak = object(1380, 560, 40, 65, 4, R.drawable.obj_bak);
		item(bak, 5, R.drawable.inv_petarda, ru ? "Петарда" : "Firecracker");
		// Set here, after the constructor's reset; it equals the firecracker's item id, 5.
		Wody.mgnoven_pakost = 5;
		object(1430, 470, 50, 155, 6, R.drawable.obj_vorota);

		Putevie_tochki p = point(krovat, 330, 154, R.drawable.s_krovat, 8);
		p.uz1_action = 2;
		p.uz2_action = 5;
		p.repeat_action = 3;
		p.sound_action = new Sound().add(1, R.raw.na_use1).add(6, R.raw.na_use1a);
		put.add(p);
		p = point(dver, 60, 154, R.drawable.s_tualet, 6);
		p.step = 15;
		// y_action goes back to the point's own y instead of the default 40 px lower.
		p.y_action = p.y;
		put.add(p);
		p = point(holod, 750, 154, R.drawable.s_holod, 8);
		// The table point is attached to the fridge point as tochka instead of being added to put.
		p.tochka = point(stol, 900, 154, R.drawable.s_stol, 8);
		p.tochka.predmet = true;
		pac(p.tochka, R.drawable.s_stol_pac, 15).zlost = true;
		put.add(p);
		p = point(tv, 260, 435, R.drawable.s_tv, 8);
		p.uz1_action = 3;
		p.uz2_action = 6;
		p.repeat_action = 2;
		pac(p, R.drawable.s_tv_pac, 15).repar = true;
		put.add(p);
		p = point(kreslo, 255, 435, R.drawable.s_kreslo, 8);
		pac(p, R.drawable.s_kreslo_pac, 15).zlost = true;
		put.add(p);
		put.add(pac(point(polka, 700, 435, R.drawable.s_polka, 8), R.drawable.s_polka_pac, 15));
		// One Flag joins the window point, which sets flag_vniz, to the front-door alarm point
		// below, which sets flag_vverh.
		Flag flag = new Flag();
		p = point(okno, 760, 435, R.drawable.s_dver, 8);
		p.uz1_action = 2;
		p.uz2_action = 6;
		p.repeat_action = 3;
		p.flag = flag;
		p.flag_vniz = true;
		put.add(p);
		p = point(zerkalo, 990, 435, 0, 8);
		p.repeat_action = 0;
		put.add(p);
		put.add(point(shkaf, 200, 154, R.drawable.s_shkaf, 8));

		// Alarm points go into walk_alarm, not put.
		p = pac(point(vhod, 1140, 435, 0, 8), R.drawable.s_zvonok_pac, 15);
		p.flag = flag;
		p.flag_vverh = true;
		walk_alarm.add(p);
		// A res of 0 makes pac set only the progress share and leave the prank sheet unset.
		p = pac(point(kovjor, 900, 435, 0, 8), 0, 15);
		p.podhod = true;
		p.x_podhod = wx(1040);
		p.y_podhod = wy(476);
		p.res_udivlen1 = R.drawable.s_udivlen1;
		p.res_udivlen2 = R.drawable.s_udivlen2;
		p.BMP_COLUMNS_podhod = 12;
		p.repar = true;
		walk_put.add(p);
	}

	/** Puts one item into object o for a search to find. */
	private void item(LevelObject o, int id, int res, String name) {
		o.predmet = new Inventory_object(id, res, name);
		o.n = 1;
	}

	/** Gives point p the prank sheet res (16 frames, loaded now) and its share of progress. */
	private Putevie_tochki pac(Putevie_tochki p, int res, int progress) {
		if (res != 0) {
			p.res_pac_action = res;
			p.BMP_COLUMNS_pac_action = 16;
			// The sheet is decoded as a mutable bitmap and stored in Cash now, and the point keeps
			// only its key.
			p.key_pac_action = Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(res));
			// This copies the action spot, so x_action and y_action must already be set, which
			// point() does before pac wraps its result.
			p.x_pac_action = p.x_action;
			p.y_pac_action = p.y_action;
		}
		p.progress_lvl = progress;
		return p;
	}

	/** An object at design (x, y) of design size w x h, painted with its picture res unless 0. */
	private LevelObject object(int x, int y, int w, int h, int type, int res) {
		// The rectangle is stored in world px, while draw_x and draw_y stay in design px for
		// painting on the house; e.g. with k 1.5 and x_sdvig -940, design x 100 gives 150 - 940 =
		// -790.
		LevelObject o = new LevelObject(wx(x), wy(y), wx(x + w), wy(y + h), type);
		if (res != 0) {
			o.draw_obj = true;
			o.pic_obj.add(Picture.Obrezat_uroven(res));
			o.draw_x = x;
			o.draw_y = y;
		}
		obj.add(o);
		return o;
	}

	/**
	 * A route point at design (x, y) (y: the top of a 190 px door frame on its floor) whose action
	 * sheet res of cols 90 x 150 frames is played standing there.
	 */
	private Putevie_tochki point(LevelObject o, int x, int y, int res, int cols) {
		// Every point starts with the s_spok sheet. num_obj is the object's index in obj, so the
		// object must be added before its point is made.
		Putevie_tochki p = new Putevie_tochki(o, wx(x), wy(y), R.drawable.s_spok);
		p.num_obj = obj.indexOf(o);
		p.res_action = res;
		p.BMP_COLUMNS_action = cols;
		p.repeat_action = 1;
		// By default both uz values are the last frame; e.g. 8 columns give 7.
		p.uz1_action = cols - 1;
		p.uz2_action = cols - 1;
		p.x_action = p.x;
		p.y_action = wy(y + 40);
		return p;
	}

	static int wx(int x) {
		// Scales, rounds, then adds the offset; e.g. with k 1.5 and x_sdvig -940, wx(668) = 1002 -
		// 940 = 62.
		return Math.round(x * GameManager.k) + GameManager.x_sdvig;
	}

	static int wy(int y) {
		return Math.round(y * GameManager.k) + GameManager.y_sdvig;
	}

	/** lvl * 100 + room * 10 + object (1-based index below 10, else 0) at the world point. */
	static int lvl(float x, float y) {
		float dx = (x - GameManager.x_sdvig) / GameManager.k;
		float dy = (y - GameManager.y_sdvig) / GameManager.k;
		int v = 0;
		// The floor depends on design y: above 350 is floor 2 (220 left of 668, 210 right of it),
		// 350 to 630 is floor 1, and below 630 v stays 0. E.g. design (900, 500) gives 120.
		if (dy < 350)
			v = dx < 668 ? 220 : 210;
		else if (dy < 630)
			v = dx < 668 ? 110 : dx < 1250 ? 120 : 130;
		// Only the first nine objects are tested, so the object digit stays 1 to 9 and never
		// carries into the room digit. The first hit in obj order wins.
		for (int i = 0; i < obj.size() && i < 9; i++)
			if (obj.get(i).Possition(x, y))
				return v + i + 1;
		return v;
	}

	/** Sets the neighbour's room from where he stands; the doorways are open. */
	static void Sosed_Doors() {
		// Tests the centre of his feet, 5 px above the bottom of his frame as drawn at draw_k.
		int v = lvl(Sosed.x + Sosed.width * GameManager.draw_k / 2, Sosed.y + Sosed.height * GameManager.draw_k - 5);
		// The room changes only when that point lies on his current floor, so a point on another
		// floor or outside the floors (0) is ignored.
		if (v / 100 == Sosed.lvl)
			Sosed.room = v / 10 % 10;
	}

	/**
	 * Once the neighbour has gone into a stair door for another floor, brings him out of the
	 * stair door of that floor.
	 */
	static void Sosed_lvlDoors() {
		// This sets lvl to walk_lvl and goout to true, so the test fails on later calls until the
		// next change of floor.
		if (!Sosed.ready && !Sosed.goat && !Sosed.goout && Sosed.lvl != Sosed.walk_lvl) {
			// The side of x 668 he stood on picks the stair door on the new floor: the right side
			// leads to the kitchen or the hall, the left to the bedroom or the living room.
			boolean right = Sosed.x > wx(668);
			Sosed.lvl = Sosed.walk_lvl;
			if (Sosed.lvl == 2) {
				Sosed.room = right ? 1 : 2;
				Sosed.x = right ? wx(1034) : wx(426);
				Sosed.y = right ? wy(157) : wy(153);
			} else {
				Sosed.room = right ? 2 : 1;
				Sosed.x = right ? wx(1045) : wx(434);
				Sosed.y = wy(435);
			}
			Sosed.goout = true;
			Sosed.change(Picture.Obrezat_uroven_code(R.drawable.s_v), 18, 1);
			Sosed.srcY = 0;
		}
	}

	void onDraw(Canvas canvas) {
		// Stretches the whole design-size house to its world-scale screen rectangle, camera offset
		// included.
		canvas.drawBitmap(level_bmp, null, screen(0, 0, level_bmp.getWidth(), level_bmp.getHeight()), null);
	}

	/** Repaints from the level the place where the neighbour was two frames back. */
	void onDraw4(Canvas canvas) {
		repaint(canvas, Sosed.pol_x22, Sosed.pol_y22, Sosed.width222, Sosed.height222);
	}

	/** Repaints from the level the place where Wody was two frames back. */
	void onDraw5(Canvas canvas) {
		repaint(canvas, Wody.pol_x22, Wody.pol_y22, Wody.width222, Wody.height222);
	}

	/** Repaints from the level the world rectangle at (x, y) of a w x h frame drawn at draw_k. */
	private void repaint(Canvas canvas, int x, int y, int w, int h) {
		float k = GameManager.k;
		// Turns the world rectangle back into design px, flooring left and top and ceiling right
		// and bottom so the patch covers every pixel it partly touches; e.g. x -790 with x_sdvig
		// -940 and k 1.5 gives l = 100.
		int l = (int) Math.floor((x - GameManager.x_sdvig) / k), t = (int) Math.floor((y - GameManager.y_sdvig) / k);
		int r = (int) Math.ceil((x - GameManager.x_sdvig + w * GameManager.draw_k) / k), b = (int) Math.ceil((y - GameManager.y_sdvig + h * GameManager.draw_k) / k);
		canvas.drawBitmap(level_bmp, new Rect(l, t, r, b), screen(l, t, r, b), null);
	}

	/** The screen rectangle of a rectangle of design px. */
	private static Rect screen(int l, int t, int r, int b) {
		return new Rect(wx(l) + GameManager.x, wy(t) + GameManager.y, wx(r) + GameManager.x, wy(b) + GameManager.y);
	}

	/** Advances the sprite objects and draws them over the level. */
	void update(Canvas canvas) {
		for (LevelObject o : obj) {
			if (!o.sprite)
				continue;
			// A frame_uprav sprite stops on its last frame, and the others wrap; e.g. with 4
			// columns, frame 3 goes back to 0.
			if (!o.frame_uprav || o.currentFrame < o.BMP_COLUMNS_ - 1)
				o.currentFrame = (o.currentFrame + 1) % o.BMP_COLUMNS_;
			int sx = o.currentFrame * o.width, h = o.bmp.getHeight();
			// The house is restored under the old frame before the new frame is drawn over it.
			repaint(canvas, wx(o.draw_x), wy(o.draw_y), o.width, h);
			// The source is column currentFrame of the sheet. The destination uses the frame's
			// design size and is scaled like the house.
			canvas.drawBitmap(o.bmp, new Rect(sx, 0, sx + o.width, h), screen(o.draw_x, o.draw_y, o.draw_x + o.width, o.draw_y + h), null);
		}
	}
}
