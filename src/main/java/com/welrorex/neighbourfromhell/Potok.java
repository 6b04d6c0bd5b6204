/*
 * Runs a background thread that takes (sheet resource, key) pairs off a shared queue in order and
 * stores each decoded sheet in the memory cache under its key. addPic may be called from other
 * threads, so it and run both lock the queue itself. Whenever run finds the queue empty it clears
 * the static potok flag; the decoding happens outside the lock.
 */
package com.welrorex.neighbourfromhell;

import java.util.ArrayList;

/**
 * Loads the neighbour's sheets in the background. Sosed queues them with addPic, sets potok and
 * waits until the queue is empty and potok is cleared here.
 */
public class Potok extends Thread {
	static volatile boolean potok;
	private final ArrayList<int[]> queue = new ArrayList<int[]>();

	/**
	 * A zero resource is not queued, but the key is returned either way, so the caller can keep it
	 * whether or not a sheet was queued.
	 */
	int addPic(int res, int key) {
		if (res != 0) {
			synchronized (queue) {
				queue.add(new int[] { res, key });
			}
		}
		return key;
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			int[] pic = null;
			synchronized (queue) {
				// potok is cleared on every empty pass, not just once, so a waiter sees it fall
				// soon after the last queued sheet is cached.
				if (queue.isEmpty())
					potok = false;
				else
					pic = queue.remove(0);
			}
			// continue skips the sleep while work remains, so a full queue is drained without
			// pauses.
			if (pic != null) {
				Cash.addBitmapToMemoryCache1(Picture.Obrezat_uroven_code(pic[0]), pic[1]);
				continue;
			}
			try {
				// Polls every 5 ms when idle. An interrupt during the sleep ends the thread at
				// once; one between sleeps ends it at the loop check.
				sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
