/*
 * Connects Android to the game: surfaceCreated sizes GameManager to the view and starts the Potok
 * loader and the GameManager thread, surfaceDestroyed stops them, and onTouchEvent writes its
 * results into static fields that the game thread polls. A touch becomes a drag once it strays
 * more than 10 px from where it went down. Drags move the camera offset, and a release without a
 * drag becomes a tap.
 */
package com.welrorex.neighbourfromhell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's surface: starts the game thread and the loader when the surface is there, and turns
 * touches into taps (x1, y1) and camera drags (x, y), which repaint the whole screen.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	static float x, y;
	static float x1, y1;
	static long t2;
	static Potok mPotok;
	GameManager thread;
	private float downX, downY, lastX, lastY;
	private boolean drag;

	public GameView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		GameManager.width = getWidth();
		GameManager.height = getHeight();
		mPotok = new Potok();
		mPotok.start();
		thread = new GameManager(holder, getContext());
		thread.initPositions(GameManager.height, GameManager.width);
		thread.setRunning(true);
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.setRunning(false);
		GameManager.runing = false;
		GameManager.obuchenie = false;
		boolean retry = true;
		// join() is retried until it completes, so teardown goes on only after the game thread has
		// ended.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// try again
			}
		}
		mPotok.interrupt();
		GameManager.mediaPlayer.stop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			drag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (drag || Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
				drag = true;
				// Only the move since the last event is added, so the offset follows the finger;
				// e.g. a finger going from 100 to 130 px moves x by 30.
				x += event.getX() - lastX;
				y += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				GameManager.draw = true;
				thread.doKeyUp();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!drag) {
				x1 = event.getX();
				y1 = event.getY();
				GameManager.touch = true;
				thread.Uptouch = true;
			}
			break;
		}
		return true;
	}
}
