package com.rey.material.widget;

/**
 * Implement to react when a SnackBar starts showing.
 */
public interface SnackBarShowListener
{
	/**
	 * Called when SnackBar is showing. 
	 * 
	 * @param snackBar - The showing SnackBar.
	 */
	void onShown(SnackBar snackBar, int timestamp, int totalTime);
}
