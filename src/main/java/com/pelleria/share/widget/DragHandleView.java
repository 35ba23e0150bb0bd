/*
 * Draws a handle child that can be moved sideways inside a FrameLayout, with handleOffset holding
 * the x of the handle's centre. Touches go to a GestureDetector built on
 * DragHandleGestureListener. moveHandleBy shifts the handle, and moveHandleTo either jumps or
 * starts a Scroller that drawChild advances on each frame. Every move that lands reports the
 * handle's distance from the centre to the DragHandleListener. On touch up or cancel while
 * dragging is set, the handle animates back to the centre and onDragEnd is reported.
 */
package com.pelleria.share.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pelleria.share.R;

public class DragHandleView extends FrameLayout {

	public View handle;
	boolean enabled = false;
	DragHandleListener moveListener;

	/**
	 * Centre x of the handle; leftEdgeFor and rightEdgeFor add and subtract half the handle's
	 * width.
	 */
	private int handleOffset = 0;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	boolean dragging = false;

	public DragHandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.gestureDetector = new GestureDetector(new DragHandleGestureListener(this));
		handle = new View(context);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragHandleView);
		// Falls back to 200 pixels when the layout gives no handleWidth.
		float handleWidth = a.getDimension(R.styleable.DragHandleView_handleWidth, 200);
		Drawable handleDrawable = a.getDrawable(R.styleable.DragHandleView_handleDrawable);
		a.recycle();

		if (handleDrawable != null) {
			handle.setBackgroundDrawable(handleDrawable);
		} else {
			handle.setBackgroundColor(0x77000000);
		}

		// The handle is laid out at the left edge; drawChild translates it to its offset at draw
		// time, so its layout position never follows the drag.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) handleWidth, LayoutParams.FILL_PARENT);
		addView(handle, params);
	}

	/**
	 * Both edges count as on the handle.
	 */
	boolean isOnHandle(float x) {
		int handleLeftX = getHandleLeft();
		int handleRightX = getHandleRight();

		if (x < handleLeftX || x > handleRightX) {
			return false;
		}
		return true;
	}

	private int leftEdgeFor(int forOffset) {
		int halfHandleWidth = handle.getWidth() / 2;
		return forOffset - halfHandleWidth;
	}

	private void notifyMove() {
		if (moveListener != null) {
			// centerOffset is the handle's left edge when centred. With width 1000 and handle 200
			// it is 400; a handle centred at 300 has left edge 200, giving delta 200.
			int centerOffset = getWidth() / 2 - handle.getWidth() / 2;
			int delta = centerOffset - getHandleLeft();
			moveListener.onHandleMoved(delta, centerOffset);
		}
	}

	private int rightEdgeFor(int forOffset) {
		int halfHandleWidth = handle.getWidth() / 2;
		return forOffset + halfHandleWidth;
	}

	public void moveHandleBy(int delta) {
		// The delta is subtracted, so a positive delta moves the handle left: offset 500 with
		// delta 50 becomes 450. A move that would push either edge past the view is dropped, not
		// clamped.
		int newOffset = handleOffset - delta;
		if (leftEdgeFor(newOffset) < 0 || rightEdgeFor(newOffset) > getWidth())
			return;
		handleOffset = newOffset;
		postInvalidate();
		notifyMove();
	}

	public void moveHandleTo(int filterOffset, boolean animated) {
		if (leftEdgeFor(filterOffset) < 0 || rightEdgeFor(filterOffset) > getWidth())
			return;

		if (animated) {
			// A new animation starts only when none is running; calls made during an animation are
			// ignored.
			if (scroller == null) {
				scroller = new Scroller(getContext(), new DecelerateInterpolator());
				int startOffset = handleOffset;
				int delta = filterOffset - handleOffset;
				// Scrolls the x value from the current offset to the target over 400 ms.
				scroller.startScroll(startOffset, 0, delta, 0, 400);
				postInvalidate();
			}
		} else {
			handleOffset = filterOffset;
			invalidate();
			notifyMove();
		}
	}

	public boolean isDragging() {
		return dragging;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// advance the handle's scroll animation.
		if (scroller != null) {
			if (scroller.computeScrollOffset()) {
				// Each frame applies a non-animated move, which updates the offset, notifies the
				// listener and calls invalidate to request the next frame.
				moveHandleTo(scroller.getCurrX(), false);
			} else {
				// Clearing the finished scroller lets the next animated move start.
				scroller = null;
			}
		}

		if (child == handle) {
			canvas.save();
			canvas.translate(getHandleLeft(), 0);
			boolean t = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return t;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	public int getHandleLeft() {
		return leftEdgeFor(handleOffset);
	}

	public int getHandleRight() {
		return rightEdgeFor(handleOffset);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			// Any layout change recentres the handle. While the width is still 0 the offset is 0
			// and nothing is redrawn.
			handleOffset = getWidth() / 2;
			if (handleOffset > 0) {
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The detector sees every event first, and its result is what this method returns.
		boolean t = gestureDetector.onTouchEvent(ev);

		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (dragging) {
				dragging = false;
				// Releasing a drag springs the handle back to the centre with animation.
				moveHandleTo(getWidth() / 2, true);

				if (moveListener != null) {
					moveListener.onDragEnd();
				}
			}
		}
		return t;
	}

	public void setHandleBackgroundDrawable(Drawable drawable) {
		handle.setBackgroundDrawable(drawable);
	}

	public void setHandleBackgroundResource(int resId) {
		handle.setBackgroundResource(resId);
	}

	public void setHandleWidth(int handleWidth) {
		// Relies on the layout params that initView gave the handle when adding it.
		handle.getLayoutParams().width = handleWidth;
		requestLayout();
	}

	public void setOnHandleMoveListener(DragHandleListener listener) {
		this.moveListener = listener;
	}
}
