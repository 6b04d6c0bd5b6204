/*
 * Draws a button and tests taps against whichever picture it shows; the shared bmp must be loaded
 * before either is used on a button without its own picture.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A menu button: its picture (the common bmp unless it has its own) with its word on it.
 */
public class Knopka {
	static Bitmap bmp;
	int x;
	int y;
	String str;
	Bitmap pic;

	public Knopka(int x, int y, String str) {
		this.x = x;
		this.y = y;
		this.str = str;
	}

	Bitmap picture() {
		return pic != null ? pic : bmp;
	}

	void onDraw(Canvas canvas) {
		canvas.drawBitmap(picture(), x, y, null);
		// The text is centred horizontally. On a button with its own picture it sits at 35% of the
		// height, otherwise at mid-height, and a third of the text size is added to lower the
		// baseline.
		canvas.drawText(str, x + picture().getWidth() / 2f, y + picture().getHeight() * (pic != null ? 0.35f : 0.5f) + GameManager.mKnopkaPaint.getTextSize() / 3, GameManager.mKnopkaPaint);
	}

	boolean Possition(float px, float py) {
		return px >= x && px < x + picture().getWidth() && py >= y && py < y + picture().getHeight();
	}
}
