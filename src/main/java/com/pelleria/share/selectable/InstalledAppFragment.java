/*
 * Lists installed non-system apps as selectable items, each with label, icon, APK path, package
 * name, version and APK file size. A receiver registered in onCreate and removed in onDestroy
 * hears package added and removed broadcasts, rebuilds the list on a new thread and posts the
 * result to setData. getData returns null, not an empty list, when no packages are found.
 */
package com.pelleria.share.selectable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelleria.share.log.DeviceIds;
import com.pelleria.share.log.FileCategory;
import com.pelleria.share.log.Logger;
import com.pelleria.share.log.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppFragment extends BaseSelectableFragment {
	/**
	 * Null while unregistered; registerPackageReceiver creates and registers one only when this is
	 * null, so repeat calls add nothing.
	 */
	BroadcastReceiver packageReceiver;

	public void registerPackageReceiver() {

		if (packageReceiver == null) {
			// reloads the list off the UI thread whenever a package is added or removed
			packageReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// getData queries the package manager, so it runs on its own thread; the
					// result is handed to setData through UiUtils.postDelayed with zero delay.
					new Thread(new Runnable() {

						@Override
						public void run() {
							final List datas = getData();
							Logger.log("BaseSelectableFragment", "apk install or uninstall, i dont care, but, reload list, count:"
									+ (datas == null ? 0 : datas.size()));
							UiUtils.postDelayed(new Runnable() {

								@Override
								public void run() {
									InstalledAppFragment.this.setData(datas);
								}
							}, 0);
						}
					}).start();

				}
			};
			// Package broadcasts carry a package-scheme data URI, so each filter needs that scheme
			// to match them.
			IntentFilter packageInstallFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			packageInstallFilter.addDataScheme("package");
			IntentFilter packageRemovedFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
			packageRemovedFilter.addDataScheme("package");

			Logger.log("BaseSelectableFragment", "listen pkg");
			getActivity().registerReceiver(packageReceiver, packageInstallFilter);
			getActivity().registerReceiver(packageReceiver, packageRemovedFilter);
		}
	}

	public void unregisterPackageReceiver() {
		if (packageReceiver != null) {
			// One call removes the receiver from both filters it was registered with.
			getActivity().unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPackageReceiver();
	}

	@Override
	public List getData() {
		List packageInfos = DeviceIds.getNonSystemPackages(getActivity());
		List itis = null;
		// A null or empty package list makes the method return null.
		if (packageInfos != null && packageInfos.size() != 0) {
			itis = new ArrayList<>(packageInfos.size());
			PackageManager pm = getActivity().getPackageManager();
			for (Object obj : packageInfos) {
				PackageInfo pkg = (PackageInfo) obj;

				AppItem it = new AppItem();
				it.name = pm.getApplicationLabel(pkg.applicationInfo).toString();
				it.tag = FileCategory.apkMime;
				it.icon = pm.getApplicationIcon(pkg.applicationInfo);
				it.apkPath = pkg.applicationInfo.sourceDir;
				it.packageName = pkg.packageName;
				// Adds a "V " prefix, so versionName 2.1 gives "V 2.1".
				it.version = "V " + pkg.versionName;
				// If reading the APK length throws, the trace is printed and the item is still
				// added with its size fields unset, which bindItem shows as "0MB".
				try {
					it.updateSize(getActivity(), new File(it.apkPath).length());
				} catch (Exception e) {
					e.printStackTrace();
				}

				Logger.log("BaseSelectableFragment", "installed app:" + it.name + " version:" + it.version + " file:"
						+ it.apkPath);
				itis.add(it);

			}
		}
		return itis;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the register in onCreate, so a fragment whose view is recreated keeps its
		// receiver.
		unregisterPackageReceiver();
	}

}
