/*
 * Every SurfaceView's holder draws into two alternating bitmaps, and frame() copies the last one
 * posted.
 */
package com.welrorex.neighbourfromhell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display (not part of the game): a Robolectric shadow of SurfaceView
 * whose holder locks a Canvas on one of two Bitmaps of the view's size, as a double-buffered
 * surface does, and keeps the last posted one as the frame on screen.
 */
@Implements(SurfaceView.class)
public class Display extends ShadowSurfaceView {
	@RealObject
	SurfaceView view;
	final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public class Holder extends FakeSurfaceHolder {
		private final Bitmap[] buffers = new Bitmap[2];
		private int back;
		private Bitmap front;

		@Override
		public Canvas lockCanvas() {
			if (buffers[0] == null)
				for (int i = 0; i < 2; i++)
					buffers[i] = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(buffers[back]);
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			// The posted canvas is ignored, unlike Android, which rejects a canvas that lockCanvas
			// did not return.
			front = buffers[back];
			back = 1 - back;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}

		/** A copy of the frame on screen, or null before the first one. */
		public synchronized Bitmap frame() {
			return front == null ? null : front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}
}
