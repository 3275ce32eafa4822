// Stand-in for com.faradaj.blurbehind.BlurBehind (blur-behind, not available here): execute() snapshots the
// activity's window, keeps a blurred, downscaled copy and runs the runnable; setBackground() puts that copy,
// tinted with the filter colour at the given alpha, as the window background of the next activity.
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class BlurBehind {

	private static final BlurBehind INSTANCE = new BlurBehind();
	private static final int SCALE = 8;
	private static final int RADIUS = 2;

	private Bitmap blurred;
	private int alpha;
	private int filterColor;

	public static BlurBehind getInstance() {
		return INSTANCE;
	}

	public BlurBehind withAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public BlurBehind withFilterColor(int filterColor) {
		this.filterColor = filterColor;
		return this;
	}

	public void execute(Activity activity, Runnable runnable) {
		View decor = activity.getWindow().getDecorView();
		int w = decor.getWidth(), h = decor.getHeight();
		if (w > 0 && h > 0) {
			Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			blurred = blur(Bitmap.createScaledBitmap(shot, Math.max(1, w / SCALE), Math.max(1, h / SCALE), true));
		}
		runnable.run();
	}

	public void setBackground(Activity activity) {
		if (blurred == null) return;
		Bitmap background = blurred.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(background).drawColor((alpha << 24) | (filterColor & 0xFFFFFF));
		activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), background));
	}

	// Box blur: a horizontal pass, then a vertical one.
	private static Bitmap blur(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		pixels = pass(pass(pixels, h, w, w, 1), w, h, 1, w);
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int[] pass(int[] in, int lines, int len, int lineStep, int step) {
		int[] out = new int[in.length];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++, n++) {
					int c = in[l * lineStep + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xFF;
					g += (c >> 8) & 0xFF;
					b += c & 0xFF;
				}
				out[l * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
