/*
 * Constructing a Picture sets the shared UI scale k and the centring offset menu_sdvig, so it must
 * come before any Obrezat_akran call. The static loaders decode resources through
 * GameManager.context2.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads pictures from the resources: UI art (designed for 960 x 640) scaled by k, level art
 * (designed for 1480 x 720) at its design size, as its callers draw it scaled by GameManager.k.
 */
public class Picture {
	static float k;

	public Picture(int width) {
		// The smaller ratio keeps the 960 x 640 design on the screen; e.g. 1920 x 1080 gives k =
		// 1.6875 and menu_sdvig = round((1920 - 1620) / 2) = 150.
		k = Math.min(width / 960f, GameManager.height / 640f);
		GameManager.menu_sdvig = Math.round((width - 960 * k) / 2);
	}

	static Bitmap Obrezat_akran(int res) {
		return scale(BitmapFactory.decodeResource(GameManager.context2.getResources(), res), k);
	}

	static Bitmap Obrezat_akran_code(int res, int h) {
		Bitmap b = BitmapFactory.decodeResource(GameManager.context2.getResources(), res);
		return scale(b, (float) h / b.getHeight());
	}

	static Bitmap Obrezat_uroven(int res) {
		return BitmapFactory.decodeResource(GameManager.context2.getResources(), res);
	}

	static Bitmap Obrezat_uroven_code(int res) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The bitmap is decoded mutable as ARGB_8888 so that callers can draw on it.
		o.inMutable = true;
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeResource(GameManager.context2.getResources(), res, o);
	}

	Bitmap Obrezat(int res, int width) {
		Bitmap b = BitmapFactory.decodeResource(GameManager.context2.getResources(), res);
		return scale(b, (float) width / b.getWidth());
	}

	private static Bitmap scale(Bitmap b, float s) {
		if (s == 1)
			return b;
		// Sizes are rounded and kept at 1 px or more, because createScaledBitmap rejects a zero
		// size.
		return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * s)), Math.max(1, Math.round(b.getHeight() * s)), true);
	}
}
