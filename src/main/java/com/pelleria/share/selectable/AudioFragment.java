/*
 * Shows ScanManager's type 2 items as a selectable list. getData supplies them to the base class's
 * background load, and onItemsChanged feeds later updates of the same type through setData.
 */
package com.pelleria.share.selectable;

import android.os.Bundle;

import com.pelleria.share.media.ScanListener;
import com.pelleria.share.media.ScanManager;

import java.util.List;

public class AudioFragment extends BaseSelectableFragment implements ScanListener {

	@Override
	public List getData() {
		return ScanManager.getInstance(getActivity()).getItems(2, false);
	}

	@Override
	public void onItemsChanged(int type, List items) {
		// Updates for any other type are ignored, so one listener registration can receive all
		// types.
		if (type == 2) {
			setData(items);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate so updates arriving before or after the first load both reach
		// setData.
		ScanManager.getInstance(getActivity()).addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with addListener in onCreate; the fragment stops receiving updates once it is
		// destroyed.
		ScanManager.getInstance(getActivity()).removeListener(this);
	}
}
