/*
 * Moves and animates the player across the house's two floors. Action records an errand, and each
 * update runs it forward: walking, a short stay in the stairs door, or arrival. Each update then
 * resamples his room and checks whether Sosed sees him. The hello, door and action phases all
 * count down one shared wait counter, and every sheet change resets the frame. The static fields
 * are read by other classes and by the tests, so only one Wody is live at a time.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The player. Action sends him to a point or an object (by the stairs when it is on the other
 * floor) and does there what the cursor showed; update moves him and ends what he does. The state
 * is static and outlives a level, so the constructor resets it (mgnoven_pakost, the instant item,
 * is the level's: Level sets it).
 */
public class Wody {
	/**
	 * x and y are the world top-left of the frame, and width and height are one frame of the
	 * current sheet before draw_k scaling. lvl is the floor, 1 or 2, and room is the tens digit of
	 * Level.lvl at his feet.
	 */
	static int x, y, width, height, lvl, room;
	static int pol_x, pol_y, pol_x2, pol_y2, pol_x22, pol_y22;
	static int width2, height2, width22, height22, width222, height222;
	static ArrayList<Inventory_object> inventory;
	static int invent;
	static Inventory_object inv0;
	/**
	 * obj_inv_id is the id of the item in hand (glue 1, pepper 2 in the tests), obj_videlen is the
	 * id of the selected inventory item, and n_obj is the index in Level.obj that Action targets.
	 */
	static int obj_inv_id, obj_videlen, n_inv, n_obj, mgnoven_pakost;
	static boolean m_pakost, game_over, out, pipec, privet;
	/**
	 * walk_action, walk_pakost and walk_preach mark the kind of errand he is walking to. Action
	 * sets them and arrive clears them.
	 */
	static boolean action, walk_action, walk_pakost, pakost, walk_preach, auto, door;
	static int xSpeed;
	static boolean hide;
	/**
	 * stop is drawn as a 1 × 2 grid, walk as 4 × 2 with one row per direction, and hello and act
	 * as 4 × 1.
	 */
	private final Bitmap stop, walk, hello, act;
	private Bitmap bmp;
	/**
	 * wait counts update calls down. It serves the 12-tick hello, the 4-tick door and the 8-tick
	 * action in turn.
	 */
	private int columns, currentFrame, srcY, wait;
	// the current errand: target x and floor, the cursor kind, the object and the held item
	private int tx, tlvl, kind, item;
	private LevelObject target;

	/**
	 * The first sheet call uses col and rows only so that width and height are known before floor
	 * and the room sampling need them; the hello sheet then replaces it.
	 */
	public Wody(Bitmap bmp, int col, int rows, GameManager gm) {
		stop = bmp;
		walk = Picture.Obrezat_uroven(R.drawable.w_walk);
		hello = Picture.Obrezat_uroven(R.drawable.w_privet);
		act = Picture.Obrezat_uroven(R.drawable.w_action);
		inventory = new ArrayList<Inventory_object>();
		invent = 0;
		inv0 = null;
		obj_inv_id = obj_videlen = n_inv = n_obj = 0;
		m_pakost = game_over = out = pipec = hide = false;
		action = walk_action = walk_pakost = pakost = walk_preach = auto = door = false;
		xSpeed = 0;
		sheet(stop, col, rows);
		lvl = Level.wody_lvl;
		x = Level.wx(Level.wody_x);
		y = floor(lvl);
		// Samples Level.lvl at the middle of his feet, 5 px above the frame's bottom, and keeps
		// the tens digit: a point reading 212 gives room 1.
		room = Level.lvl(x + width * GameManager.draw_k / 2, y + height * GameManager.draw_k - 5) / 10 % 10;
		pol_x = pol_x2 = pol_x22 = x;
		pol_y = pol_y2 = pol_y22 = y;
		width2 = width22 = width222 = width;
		height2 = height22 = height222 = height;
		// He starts with the 12-tick hello; update switches to the standing sheet when wait runs
		// out.
		privet = true;
		wait = 12;
		sheet(hello, 4, 1);
	}

	/**
	 * Every sheet change restarts at frame 0, row 0, and rewrites the static width and height,
	 * which floor, room sampling and onDraw all read.
	 */
	private void sheet(Bitmap b, int col, int rows) {
		bmp = b;
		columns = col;
		width = b.getWidth() / col;
		height = b.getHeight() / rows;
		currentFrame = 0;
		srcY = 0;
	}

	/** The top of Wody's frame, drawn at draw_k, standing on floor l. */
	private static int floor(int l) {
		// The floor-2 line is design y 344 and the floor-1 line is 625. Subtracting the scaled
		// frame height puts his feet on the line, which Level1Test checks at draw_k 2.
		return Math.round(Level.wy(l == 2 ? 344 : 625) - height * GameManager.draw_k);
	}

	/** The x of the stairs on floor l that lead to (or come from) room r of floor 2. */
	private static int stairs(int l, int r) {
		if (l == 1)
			return Level.wx(r == 1 ? 1045 : 434);
		return Level.wx(r == 1 ? 1034 : 426);
	}

	/** The floor-2 room whose stairs he takes: his own going down, the target's going up. */
	private int stairRoom() {
		// On the 1480 px screen, a target above x 360 samples 225 on floor 2, so room 2: he takes
		// the stairs at wx(434) up and comes out at wx(426).
		return lvl == 2 ? room : Level.lvl(tx, Level.wy(300)) / 10 % 10;
	}

	void update() {
		// Ends the hello once its ticks run out and shows the standing sheet.
		if (privet && --wait <= 0) {
			privet = false;
			sheet(stop, 1, 2);
		}
		// m_pakost is raised from outside (in Level1Test, by two taps on the instant item's slot).
		// On the next tick the instant item leaves the inventory, the selection is cleared and
		// Sosed.walkT is zeroed.
		if (m_pakost) {
			m_pakost = false;
			remove(mgnoven_pakost);
			obj_videlen = 0;
			Sosed.walkT = 0;
		}
		// Ends an action or prank after its 8 ticks.
		if ((action || pakost) && --wait <= 0) {
			action = pakost = false;
			sheet(stop, 1, 2);
		}
		if (auto && !pipec) {
			// While in the door he is not drawn. After 4 ticks he appears on the target floor at
			// the matching stairs.
			if (door) {
				if (--wait <= 0) {
					door = false;
					// The room must be read before lvl changes, because stairRoom chooses by the
					// floor he is on.
					int r = stairRoom();
					lvl = tlvl;
					x = stairs(lvl, r);
					y = floor(lvl);
				}
			} else {
				// On another floor he walks to the stairs first; on the target floor he walks to
				// tx.
				int goal = lvl != tlvl ? stairs(lvl, stairRoom()) : tx;
				// The step scales with GameManager.k, 12 px per tick at k = 1.
				int speed = Math.round(12 * GameManager.k);
				// Within one step of the goal he snaps onto it instead of stepping past. At speed
				// 12, from x 550 with the goal at 557, he lands on 557 and then either enters the
				// door or arrives.
				if (Math.abs(goal - x) <= speed) {
					x = goal;
					xSpeed = 0;
					if (lvl != tlvl) {
						door = true;
						wait = 4;
					} else
						arrive();
				} else {
					xSpeed = goal > x ? speed : -speed;
					x += xSpeed * GameManager.n_draw;
					// Row 1 of the walk sheet when moving right, row 0 when moving left.
					srcY = xSpeed > 0 ? height : 0;
				}
			}
		}
		// The room is not resampled in a door or once he is caught, so it keeps the last room he
		// stood in.
		if (!door && !pipec)
			room = Level.lvl(x + width * GameManager.draw_k / 2, y + height * GameManager.draw_k - 5) / 10 % 10;
		// caught when the neighbour stands in the same room, not angry and not in a door
		if (!pipec && !hide && !door && !out && lvl == Sosed.lvl && room == Sosed.room && Sosed.ready && !Sosed.agry && !Sosed.goat && !Sosed.goout) {
			// Once pipec is set, update no longer moves him; Sosed's update then carries the catch
			// through to game_over, as TutorialTest shows.
			pipec = true;
			auto = false;
			xSpeed = 0;
			sheet(stop, 1, 2);
		}
		// Frames advance only while something animates, n_draw columns per call, wrapping over the
		// sheet: on a 4-column sheet, column 3 + 1 gives 0.
		if (columns > 1 && (auto || action || pakost || privet))
			currentFrame = (currentFrame + GameManager.n_draw) % columns;
	}

	/** Does at the target what the cursor showed when he was sent. */
	private void arrive() {
		auto = false;
		walk_action = walk_pakost = walk_preach = false;
		sheet(stop, 1, 2);
		// Kind 4 takes an item, 10 uses the held item on the object, and 15 pranks it with empty
		// hands. All three play the 8-tick act sheet; kinds 5 and 6 below only set hide or out.
		if (kind == 4 || kind == 10 || kind == 15) {
			if (kind == 4)
				action = true;
			else
				pakost = true;
			wait = 8;
			sheet(act, 4, 1);
		}
		// Taking needs target.n > 0. An emptied object still plays the sheet but gives nothing, as
		// TutorialTest's second search of the cabinet shows.
		if (kind == 4 && target.n > 0) {
			target.n--;
			target.predmet_bil = true;
			inventory.add(target.predmet);
			invent = inventory.size();
		} else if (kind == 10 && item == target.id_p) {
			if (target.invent != null)
				target.invent.pakost = true;
			else
				target.pakost = true;
			remove(item);
		} else if (kind == 15) {
			target.pakost = true;
			if (target.sprite)
				target.sheet(target.res_pakost, target.BMP_COLUMNS_pakost);
		} else if (kind == 5)
			hide = true;
		else if (kind == 6)
			out = true;
	}

	/**
	 * Drops the entries with this id and refreshes invent to the new size.
	 */
	private void remove(int id) {
		for (int i = 0; i < inventory.size(); i++)
			if (inventory.get(i).id == id)
				inventory.remove(i);
		invent = inventory.size();
	}

	void onDraw(Canvas canvas) {
		// Nothing is drawn while he is hidden, out of the house or in a door.
		if (hide || out || door)
			return;
		// The source is column currentFrame of row srcY; the destination is his world position
		// shifted by the camera and scaled by draw_k.
		int srcX = currentFrame * width;
		canvas.drawBitmap(bmp, new Rect(srcX, srcY, srcX + width, srcY + height), new Rect(x + GameManager.x, y + GameManager.y,
				Math.round(x + width * GameManager.draw_k + GameManager.x), Math.round(y + height * GameManager.draw_k + GameManager.y)), null);
	}

	/** Sends Wody to the tapped screen point (sx, sy) to do what Cursor.a shows there. */
	void Action(float sx, float sy) {
		// Kinds 1, 3, 8 and 9 start nothing: TutorialTest's tap on the bare wall gives kind 1 and
		// leaves him where he stands.
		kind = Cursor.a;
		if (kind == 1 || kind == 3 || kind == 8 || kind == 9)
			return;
		hide = false;
		// Kind 2 is a plain floor point with no object. Every other kind targets Level.obj at
		// n_obj, so n_obj must already name the tapped object.
		target = kind == 2 ? null : Level.obj.get(n_obj);
		// He centres on the object's horizontal middle, or on the tapped point in world
		// coordinates, and tx is then his left edge. A floor tap at 592 with a 70 px frame gives
		// tx 557.
		float px = target != null ? (target.x + target.x2) / 2f : sx - GameManager.x;
		// The target floor is the hundreds digit of Level.lvl at the object's top-left corner or
		// at the tapped point.
		tlvl = Level.lvl(target != null ? target.x : px, target != null ? target.y : sy - GameManager.y) / 100;
		tx = Math.round(px - width * GameManager.draw_k / 2);
		// The item in hand is fixed now, so changing the selection while he walks does not change
		// what arrive uses.
		item = obj_inv_id;
		walk_action = kind == 4 || kind == 6;
		walk_pakost = kind == 10 || kind == 15;
		walk_preach = kind == 5;
		action = pakost = false;
		auto = true;
		sheet(walk, 4, 2);
	}
}
