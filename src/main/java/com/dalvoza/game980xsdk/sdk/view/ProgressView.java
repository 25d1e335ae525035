/*
 * Draws a filled bar from the left edge whose width is `progress` percent of the view's width, in
 * red unless `setColor` changes it. `onSizeChanged` caches the size that `onDraw` reads, and
 * `setProgress` stores the value and calls `invalidate` so the bar is redrawn.
 */
package com.dalvoza.game980xsdk.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

@SuppressWarnings("unused")
public class ProgressView extends View {
	private int width;
	private int height;
	private Paint paint;
	private int progress;

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupPaint();
	}

	private void setupPaint() {
		this.paint = new Paint();
		this.paint.setDither(true);
		this.paint.setAntiAlias(true);
		this.paint.setStrokeWidth(10);
		this.paint.setColor(Color.RED);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Multiplying before dividing keeps integer precision: width 300 and progress 40 give
		// 300*40/100 = 120 pixels, whereas 40/100 first would be 0. Before the first layout, width
		// and height are 0, so nothing shows.
		canvas.drawRect(0, 0, this.width * this.progress / 100, this.height, this.paint);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		this.width = w;
		this.height = h;
		super.onSizeChanged(w, h, oldW, oldH);
	}

	public void setColor(int color) {
		this.paint.setColor(color);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
