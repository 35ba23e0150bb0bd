package com.pelleria.share.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures of a DragHandleView: a touch that starts on the handle drags it, and the first scroll
 * of such a touch starts the drag.
 */
class DragHandleGestureListener extends GestureDetector.SimpleOnGestureListener {
	final DragHandleView view;

	DragHandleGestureListener(DragHandleView view) {
		this.view = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Decided at each touch down. A touch starting off the handle is ignored until the next
		// one.
		view.enabled = view.isOnHandle(e.getX());
		return view.enabled;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!view.enabled) {
			return false;
		}
		if (!view.dragging) {
			view.dragging = true;
			if (view.moveListener != null) {
				view.moveListener.onDragStart();
			}
		}
		// distanceX is previous minus current x, so moving right gives a negative value.
		view.moveHandleBy((int) distanceX);
		return true;
	}
}
