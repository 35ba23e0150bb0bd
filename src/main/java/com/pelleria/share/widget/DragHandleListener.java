package com.pelleria.share.widget;

/**
 * Told by DragHandleView when a drag of its handle starts, moves and ends.
 */
public interface DragHandleListener {
    /**
     * Called once per drag, at the first scroll of a touch on the handle.
     */
    void onDragStart();

    /**
     * delta is how far the handle's left edge sits left of its centred place; range is that
     * centred place's left edge.
     */
    void onHandleMoved(int delta, int range);

    void onDragEnd();
}
