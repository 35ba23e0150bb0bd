package com.rey.material.widget;

/**
 * Implement to react after a SnackBar has gone away.
 */
public interface SnackBarDismissListener
{
	/**
	 * Called when SnackBar is dismissed. 
	 * 
	 * @param snackBar - The dismissing SnackBar.
	 * @param reason - Reason the SnackBar dismissed.
	 */
	void onDismissed(SnackBar snackBar, int reason);
}
