/*
 * Holds the shared aim point and its icon: the constructor loads one picture per cursor kind into
 * pics, indexed by kind number, change() picks the picture for the current a, and update() finds
 * the floor and room under the aim point.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The aim point (screen px) and what it shows: a = 1 nothing, 2 walk, 4 search, 5 hide, 6 leave
 * the house, 8 prank already set, 9 inventory, 10 use the held item, 15 set a prank.
 */
public class Cursor {
	static float x, y;
	static int a = 1;
	static int lvl, room;
	static Bitmap bmp;
	private static final int[] kinds = { 1, 2, 4, 5, 6, 8, 9, 10, 15 };
	private static final int[] res = { R.drawable.cursor1, R.drawable.cursor2, R.drawable.cursor4, R.drawable.cursor5,
			R.drawable.cursor6, R.drawable.cursor8, R.drawable.cursor9, R.drawable.cursor10, R.drawable.cursor15 };
	private static final Bitmap[] pics = new Bitmap[16];
	float x0, y0;

	public Cursor() {
		for (int i = 0; i < kinds.length; i++)
			pics[kinds[i]] = Picture.Obrezat_akran(res[i]);
		a = 1;
		change();
	}

	static void change() {
		// Kinds with no picture, such as 3 or 7, fall back to the picture of kind 1.
		bmp = pics[a] != null ? pics[a] : pics[1];
	}

	void update() {
		// Subtracting the camera offset turns screen px into world px for Level.lvl; e.g. a result
		// of 123 gives floor 1, room 2, and the object digit is dropped.
		int v = Level.lvl(x - GameManager.x, y - GameManager.y);
		lvl = v / 100;
		room = v / 10 % 10;
	}

	void onDraw(Canvas canvas) {
		canvas.drawBitmap(bmp, x - bmp.getWidth() / 2f, y - bmp.getHeight() / 2f, null);
	}
}
