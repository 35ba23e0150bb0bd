/*
 * Sets the preview's large bitmap as the device wallpaper on a background thread, then reports the
 * outcome with a toast and the fragment's load state. onPreExecute sets loadState to 5 and passes
 * it to the listener. doInBackground delegates to setWallpaper, which scales the bitmap to the
 * fragment's screen height and hands it to WallpaperManager. onPostExecute delegates to
 * showResult, which shows a success or failure toast, sets loadState to 2 and reports 6 to the
 * listener.
 */
package com.pelleria.share.ui.imagepreview;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelleria.share.R;
import com.pelleria.share.log.Logger;

/**
 * Async task for setting wallpaper
 */
class SetWallpaperTask extends AsyncTask<Void, Void, Boolean> {
	final ImagePreviewFragment fragment;

	SetWallpaperTask(ImagePreviewFragment fragment) {
		this.fragment = fragment;
	}

	protected Boolean setWallpaper(Void... params) {
		boolean result = true;
		try {
			Bitmap bitmapOrg = fragment.bigDrawable.getBitmap();

			boolean useCreateBitmap = false;
			int bmpWidth = bitmapOrg.getWidth();
			int bmpHeight = bitmapOrg.getHeight();
			Logger.debug("ImagePreviewFragment", "setWallpaper bitmap w:" + bmpWidth + " h:"
					+ bmpHeight + " screen height:" + fragment.screenHeight);
			Bitmap newBitmap = bitmapOrg;

			// Scales to the screen height and keeps the aspect ratio: a 1000x500 bitmap on a
			// 1000-pixel-high screen becomes 2000x1000.
			if (bmpHeight != fragment.screenHeight) {
				bmpHeight = fragment.screenHeight;
				bmpWidth = (int) (bmpWidth * ((float) fragment.screenHeight / (float) bitmapOrg
						.getHeight()));
				Logger.debug("ImagePreviewFragment", "createScaledBitmap w:" + bmpWidth + " h:"
						+ bmpHeight);
				newBitmap = Bitmap.createScaledBitmap(bitmapOrg, bmpWidth, bmpHeight, true);
				useCreateBitmap = true;
			}

			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(fragment.activity);

			// Each hint is at least the screen size, so a scaled 2000x1000 bitmap on a 720-wide,
			// 1000-high screen suggests 2000x1000.
			int widthHint = bmpWidth <= fragment.screenWidth ? fragment.screenWidth : bmpWidth;
			int heightHint = bmpHeight <= fragment.screenHeight ? fragment.screenHeight
					: bmpHeight;
			wallpaperManager.suggestDesiredDimensions(widthHint, heightHint);
			wallpaperManager.setBitmap(newBitmap);

			// Only the scaled copy is recycled, because the original still backs
			// fragment.bigDrawable.
			if (useCreateBitmap) {
				newBitmap.recycle();
			}
		} catch (Exception e) {
			result = false;
		} catch (Error e) {
			result = false;
		}
		return result;

	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);
		// If the fragment is detached, no toast is shown and loadState and the listener are left
		// unchanged.
		if (!fragment.isAdded()) {
			return;
		}
		if (result) {
			String msg = fragment.getString(R.string.toast_set_wallpaper_success);
			Toast.makeText(fragment.activity, msg, Toast.LENGTH_SHORT).show();
		} else {
			String msg = fragment.getString(R.string.toast_set_wallpaper_failed);
			Toast.makeText(fragment.activity, msg, Toast.LENGTH_SHORT).show();
		}
		fragment.loadState = 2;
		if (fragment.listener != null) {
			fragment.listener.onLoadStateChanged(6);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return setWallpaper(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.loadState = 5;
		if (fragment.listener != null) {
			fragment.listener.onLoadStateChanged(fragment.loadState);
		}
	}
}
