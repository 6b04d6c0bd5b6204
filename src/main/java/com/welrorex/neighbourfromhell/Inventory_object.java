/*
 * Builds every picture an inventory item needs once, at creation: the icon scaled to the UI, two
 * copies with a coloured frame, and a label sized to the item's name, all scaled by Picture.k.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * An item in Wody's inventory: its icon (bmp1), highlighted (bmp2), held (bmp3), and the label
 * with its name shown above it while highlighted (bmp4).
 */
public class Inventory_object {
	int id;
	Bitmap bmp1, bmp2, bmp3, bmp4;

	public Inventory_object(int id, int res, String name) {
		this.id = id;
		bmp1 = Picture.Obrezat_akran(res);
		bmp2 = framed(Color.YELLOW);
		bmp3 = framed(Color.GREEN);
		Paint p = new Paint();
		p.setTextSize(18 * Picture.k);
		p.setColor(Color.BLACK);
		// The label is as wide as the text plus 6 px of margin on each side and 28 px high, in UI
		// scale, and the text baseline sits at 20 px.
		bmp4 = Bitmap.createBitmap(Math.round(p.measureText(name) + 12 * Picture.k), Math.round(28 * Picture.k), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp4);
		c.drawColor(0xFFFFF8DC);
		c.drawText(name, 6 * Picture.k, 20 * Picture.k, p);
	}

	private Bitmap framed(int color) {
		Bitmap b = bmp1.copy(Bitmap.Config.ARGB_8888, true);
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(4 * Picture.k);
		p.setColor(color);
		new Canvas(b).drawRect(0, 0, b.getWidth(), b.getHeight(), p);
		return b;
	}
}
