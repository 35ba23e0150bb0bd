/*
 * Callback that receives the GestureImageView and the item id of a clicked image item, and returns
 * a boolean.
 */
package com.pelleria.share.widget;

public interface GestureImageListener {
    boolean onImageItemClick(GestureImageView gestureImageView, long itemId);
}
