/*
 * Plain per-object state that Level and the game share: the world rectangle tested by Possition,
 * flags for its prank and its search contents, and, for sprites, a sheet loaded by sheet() whose
 * frames Level.update steps through.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A thing in the house: its rectangle (world px), what the cursor shows over it (type), the item
 * that arms its prank (id_p), the items a search finds in it, its pictures on the level bitmap
 * (draw_x, draw_y in design px, as the level bitmap is) and, for a sprite, its animation.
 */
public class LevelObject {
	int x, y, x2, y2;
	int type;
	int id_p;
	boolean vosmogna_pakost;
	boolean pakost;
	boolean pakost_bila;
	boolean stop;
	// what a search finds: n items of predmet; predmet_bil once one was taken
	Inventory_object predmet;
	int n;
	boolean predmet_bil;
	SosedInventoryObject invent;
	boolean draw_obj;
	int draw_x, draw_y;
	ArrayList<Bitmap> pic_obj = new ArrayList<Bitmap>();
	int i;
	boolean post_object;
	int post_post_pakost_res;
	// sprite: bmp with BMP_COLUMNS_ frames of width; res and BMP_COLUMNS are its normal sheet,
	// res_pakost and BMP_COLUMNS_pakost the one shown while a prank is set
	boolean sprite;
	boolean frame_uprav;
	Bitmap bmp;
	int res, BMP_COLUMNS, res_pakost, BMP_COLUMNS_pakost;
	int BMP_COLUMNS_;
	int width;
	int currentFrame;

	public LevelObject(int x, int y, int x2, int y2, int type) {
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
		this.type = type;
	}

	/** Whether the world point (px, py) is on the object. */
	boolean Possition(float px, float py) {
		// All four edges count, unlike Knopka.Possition, so a point on x2 or y2 still hits.
		return px >= x && px <= x2 && py >= y && py <= y2;
	}

	void sheet(int res, int cols) {
		bmp = Picture.Obrezat_uroven(res);
		BMP_COLUMNS_ = cols;
		// The frame width is the sheet width divided by the column count, with any remainder
		// dropped; e.g. 330 px over 4 columns gives 82.
		width = bmp.getWidth() / cols;
		currentFrame = 0;
	}
}
