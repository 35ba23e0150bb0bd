/*
 * Finds the device's country as a lowercase code, preferring the mobile network's country and
 * falling back to the configured locale, and keeps it in a static field.
 */
package com.pelleria.share.settings;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryCode {

	private static String countryCode = "";
	
	public static String getCountryCode(Context context) {
		if (!TextUtils.isEmpty(countryCode)) {
			return countryCode;
		}
		loadCountryCode(context);
		return countryCode;
	}
	
	private static void loadCountryCode(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	// An empty result is treated as not yet loaded by getCountryCode, so the lookup runs again
    	// on the next call.
    	countryCode = manager.getNetworkCountryIso().toLowerCase(Locale.US);
    	if (TextUtils.isEmpty(countryCode)) {
    		countryCode = context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
    	}
	}
}
