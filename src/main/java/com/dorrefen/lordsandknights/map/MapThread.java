package com.dorrefen.lordsandknights.map;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draw loop of the map's surface: while _run is set, it draws the map onto the surface, frame
 * after frame. BKMap starts it when the surface is created and stops it when it is destroyed.
 */
public class MapThread extends Thread {
	private final BKMap map;
	/**
	 * Volatile, so that clearing it from another thread is seen by the loop and the loop stops.
	 */
	volatile boolean _run;

	public MapThread(BKMap map) {
		this.map = map;
	}

	@Override
	public void run() {
		SurfaceHolder holder = map.getHolder();
		while (_run) {
			Canvas canvas = holder.lockCanvas();
			// lockCanvas gives null while the surface is not ready. The loop keeps trying as long
			// as _run stays set.
			if (canvas == null) {
				continue;
			}
			try {
				// A frame holds the holder's monitor, so no other block synchronized on the holder
				// runs during it.
				synchronized (holder) {
					map.onDraw(canvas);
				}
			} finally {
				// Posts the canvas even when onDraw throws, so the surface is never left locked.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
