/*
 * Keeps numbered bitmaps in one static map, and every access locks that map so keys from the
 * counter stay unique across threads. Constructing a Cash empties the map and restarts the
 * numbering.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Bitmap store shared by the game thread and the Potok loader. Keys start at 1; 0 means none.
 */
public class Cash {
	private static final HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();
	private static int last;

	public Cash() {
		synchronized (cache) {
			cache.clear();
			last = 0;
		}
	}

	static int addBitmapToMemoryCache1(Bitmap bitmap) {
		synchronized (cache) {
			// Incrementing before the put makes the first key 1.
			last++;
			cache.put(last, bitmap);
			return last;
		}
	}

	static int addBitmapToMemoryCache1(Bitmap bitmap, int key) {
		synchronized (cache) {
			cache.put(key, bitmap);
			return key;
		}
	}

	static Bitmap getBitmapFromMemCache(int key) {
		synchronized (cache) {
			return cache.get(key);
		}
	}
}
