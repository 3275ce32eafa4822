/*
 * Sets up a spinner dialog in the constructor: the window has no title and a transparent
 * background, and the content is a single ImageView. show starts an endless one-second rotation
 * about the image's centre each time the dialog is shown.
 */
package com.gallanor.teachingsofswamidayananda;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A small untitled dialog on a transparent background that shows the given drawable spinning,
 * placed at the given gravity.
 */
public class MyProgressDialog extends Dialog {

	private ImageView ivSpinner;

	public MyProgressDialog(Context context, int drawableRes, int gravity) {
		super(context);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setGravity(gravity);
		// Back cannot close it, so the caller has to dismiss it.
		setCancelable(false);
		ivSpinner = new ImageView(context);
		ivSpinner.setImageResource(drawableRes);
		setContentView(ivSpinner);
	}

	@Override
	public void show() {
		super.show();
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		// Each show replaces any earlier animation on the image.
		ivSpinner.startAnimation(rotate);
	}
}
