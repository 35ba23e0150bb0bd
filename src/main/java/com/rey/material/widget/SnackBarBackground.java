package com.rey.material.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Drawable that fills its whole bounds with one rounded rectangle in a single color.
 */
class SnackBarBackground extends Drawable
{
	private Paint paint;
	
	private RectF bounds;
	
	private int color;
	private int cornerRadius;
	
	final SnackBar snackBar;
	
	public SnackBarBackground(SnackBar snackBar)
	{
		paint = new Paint();
			
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		
		bounds = new RectF();
		this.snackBar = snackBar;
	}
	
	public void setColor(int color)
	{
		// Skips the invalidate when the color is unchanged.
		if (this.color != color)
		{
			this.color = color;
			paint.setColor(this.color);
			invalidateSelf();
		}
	}
	
	public void setCornerRadius(int radius)
	{
		if (cornerRadius != radius)
		{
			cornerRadius = radius;
			invalidateSelf();
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
	}

	@Override
	public int getOpacity()
	{
		// Always reported as translucent, since the corners and color alpha can leave pixels
		// uncovered.
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds)
	{
		// Copied into a RectF because drawRoundRect takes float bounds.
		this.bounds.set(bounds);
	}

	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);						
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		paint.setColorFilter(cf);		
	}
}
