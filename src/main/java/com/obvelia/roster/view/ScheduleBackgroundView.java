/*
 * Draws an optional filled circle and an optional outlined circle, both centered, through a custom
 * background Drawable that reads this view's flags and paints on every draw. setFillColor and
 * setLineColor turn each circle on with a color or off with null.
 */
package com.obvelia.roster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obvelia.roster.GApp;

public class ScheduleBackgroundView extends View {

	private Paint mCircleLinePaint = new Paint();

	private boolean mCircleLine;

	private boolean mCircleFill;

	private Paint mCircleFillPaint;

	public ScheduleBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCircleLinePaint.setAntiAlias(true);
		mCircleLinePaint.setStyle(Paint.Style.STROKE);
		// Stroke width is the getDPI() value, the same amount the radius is inset by.
		mCircleLinePaint.setStrokeWidth(GApp.instance.getDPI());

		mCircleFillPaint = new Paint();
		mCircleFillPaint.setAntiAlias(true);

		setBackground(new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				canvas.drawColor(Color.TRANSPARENT);
				// The radius comes from the width alone: width 100 with getDPI() returning 2 gives
				// 48. Height only sets the vertical center.
				float radius = (canvas.getWidth() / 2f) - GApp.instance.getDPI();

				// The fill is drawn first so the outline lands on top of its edge.
				if (mCircleFill)
					canvas.drawCircle(canvas.getWidth() / 2f,
							canvas.getHeight() / 2f,
							radius,
							mCircleFillPaint);

				if (mCircleLine)
					canvas.drawCircle(canvas.getWidth() / 2f,
							canvas.getHeight() / 2f,
							radius,
							mCircleLinePaint);
			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public void setColorFilter(ColorFilter colorFilter) {

			}

			@Override
			public int getOpacity() {
				// UNKNOWN, since the pixels depend on which circles are on and on their colors.
				return PixelFormat.UNKNOWN;
			}
		});
	}

	public void setLineColor(Integer color){
		// Null turns the outline off and leaves the paint's previous color. The flag is read on
		// the next draw.
		mCircleLine = color != null;
		if (mCircleLine)
			mCircleLinePaint.setColor(color);
	}

	public void setFillColor(Integer color){
		mCircleFill = color != null;
		if (mCircleFill)
		mCircleFillPaint.setColor(color);
	}
}
