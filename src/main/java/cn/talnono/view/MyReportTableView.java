/*
 * Draws a fixed-size score chart on a blue background: a labelled vertical axis, a white plot area
 * from x 60 to 23/24 of the width and from y 49 to 345, three grey grid lines, and a red polyline
 * through the values given to setPointY. setTotalScore sets the top label. Neither setter calls
 * invalidate, so new values appear on the next redraw.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class MyReportTableView extends View {
	private Paint paint;
	private Float[] pointY;
	private String totalscore;

	public MyReportTableView(Context context) {
		super(context);
	}

	public MyReportTableView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		paint = new Paint(4);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(1.0F);
		this.paint.setColor(-7829368);
		this.paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 设置背景色
		canvas.drawColor(Color.parseColor("#0099FF"));

		// 设置文字大小和颜色，并绘出文字
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(20);
		if ("".equals(totalscore) || totalscore == null) {
			canvas.drawText("100.0", 4, 55, paint);
			canvas.drawText("75.0", 11, 128, paint);
			canvas.drawText("50.0", 11, 200, paint);
			canvas.drawText("25.0", 11, 275, paint);
			canvas.drawText("0.0", 17, 345, paint);
		} else {
			// Lower labels are quarters of the total by integer division. For example, "90" gives
			// num 22, so the axis reads 90, 66, 44, 22, 0. A non-numeric string makes parseInt
			// throw NumberFormatException.
			int num = Integer.parseInt(totalscore) / 4;
			canvas.drawText(totalscore + ".0", 4, 55, paint);
			canvas.drawText(String.valueOf(num * 3) + ".0", 11, 128, paint);
			canvas.drawText(String.valueOf(num * 2) + ".0", 11, 200, paint);
			canvas.drawText(String.valueOf(num) + ".0", 11, 275, paint);
			canvas.drawText("0.0", 17, 345, paint);
		}

		// 设置图形大小和颜色，并绘出图形
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1.0F);
		paint.setStyle(Paint.Style.FILL);
		// With a 480-pixel-wide view, xsize is 460.
		int xsize = 23 * this.getWidth() / 24;
		canvas.drawRect(60, 49, xsize, 345, paint);

		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1.0F);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(60, 49, xsize, 344, paint);

		// 设置75分,50分,25分横向直线
		paint.setColor(Color.parseColor("#CCCCCC"));
		paint.setStrokeWidth(1.0F);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(60, 122, xsize, 122, paint);
		canvas.drawLine(60, 195, xsize, 195, paint);
		canvas.drawLine(60, 268, xsize, 268, paint);

		if (pointY == null)
			return;

		paint.setStrokeWidth(1.5F);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		// Horizontal step between points. For example, 5 points on that 460 width give (460-60)/4
		// = 100 pixels. With one point the divisor is zero, but that case only draws a circle. An
		// empty array draws nothing, because the loop never runs.
		Float pointX = (xsize - 60) / ((float) pointY.length - 1);

		paint.setTextSize(15);
		if (pointY.length == 1)
			canvas.drawCircle(60, 345 - 2.4F * pointY[0], 3F, paint);
		else {
			for (int i = 1; i < pointY.length; i++) {
				// Each value maps to y = 345 - 2.4 * value, so 0 sits on the bottom edge and 50 at
				// y 225; segment i joins point i-1 to point i.
				canvas.drawLine(60.0F + pointX * (i - 1), 345.0F - 2.4F
						* pointY[i - 1], 60.0F + pointX * i, 345.0F - 2.4F
						* pointY[i], paint);
			}

		}

	}

	public Float[] getPointY() {
		return pointY;
	}

	public void setPointY(Float[] pointY) {
		this.pointY = pointY;
	}

	public String getTotalScore() {
		return totalscore;
	}

	public void setTotalScore(String totalScore) {
		this.totalscore = totalScore;
	}

}
