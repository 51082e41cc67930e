package com.uc.weex.internal.impl.component.svg;

import android.graphics.Bitmap;

/**
 * Runs on the main thread: hands a bitmap drawn by the surface to its view and redraws the view.
 */
final class BitmapPostTask implements Runnable {
	final BitmapComponent component;
	final Bitmap bitmap;

	BitmapPostTask(BitmapComponent component, Bitmap bitmap) {
		this.component = component;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		BitmapView view = (BitmapView) this.component.ys;
		view.bitmap = this.bitmap;
		view.invalidate();
	}
}
