/*
 * Groups device and package helpers: locale-aware count and size labels, server address rewriting,
 * a persistent device id, and listing, installing, launching and reading icons of apps. Number
 * formats are cached per country in static maps and shared by the count and size labels, which
 * formatCountAndSize joins. The device id is read from Preferences once, generated only when none
 * is stored, then kept in a static field. Install and launch build intents and report success as a
 * boolean, and launch also shows a toast when it fails.
 */
package com.pelleria.share.log;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.deviceid.lib.core.util.GuidGenerator;
import com.pelleria.share.R;
import com.pelleria.share.settings.Preferences;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeviceIds {
    /**
     * Keyed by country code rather than by full locale, so two locales with the same country share
     * one format object.
     */
    static HashMap numberFormatCache = new HashMap();
    static HashMap decimalFormatCache = new HashMap();


    static NumberFormat integerFormat;
    static DecimalFormat idDecimalFormat;

    /**
     * Negative sizes clamp to zero. The value gets exactly two decimals and a literal "MB" suffix,
     * so 3.456 prints as "3.46MB" where the locale uses a dot. For the "ID" country a dotted
     * result is reformatted with the pt-BR format built in the static block.
     */
    public static String formatSize(float size) {
        if (size < 0) size = 0;
        Locale locale = Locale.getDefault();
        String result = getDecimalFormat(locale).format(size);
        try {
        if (result.contains(".") && "ID".equals(locale.getCountry())) {
            if (idDecimalFormat != null)
                result = idDecimalFormat.format(size);
        }
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * Counts of 100000 or more are divided by 1000 with integer division and tagged "k", so 123456
     * becomes "123k", or "123k+" with needPlus. Smaller counts keep all their digits, grouped the
     * locale's way.
     */
    public static String formatCount(int count, boolean needPlus) {
        String suffix = "";
        if (count >= 100000) {
            suffix = "k";
            count /= 1000;
        }
        Locale locale = Locale.getDefault();
        String result = getNumberFormat(locale).format(count);
        try {
        if (!result.contains(".") && "ID".equals(locale.getCountry())) {
            if (integerFormat != null)
                result = integerFormat.format(count);
        }
        } catch (Exception e) {            
        }
        if (needPlus)
            return String.format("%s%s+", result, suffix);
        else
            return String.format("%s%s", result, suffix);
    }

    public static String formatCountAndSize(int count, float size) {
        return String.format("%s | %s", formatCount(count, true), formatSize(size));
    }

    /**
     * Builds the locale's general number format on the first request for a country and returns the
     * cached object after that.
     */
    public static NumberFormat getNumberFormat(Locale locale) {
        NumberFormat format = (NumberFormat) numberFormatCache.get(locale.getCountry());
        if (format == null) {
            format = DecimalFormat.getInstance(locale);
            numberFormatCache.put(locale.getCountry(), format);
        }
        return format;
    }

    /**
     * The pattern "0.00MB" fixes two decimals and appends MB; the locale only chooses the decimal
     * and grouping symbols.
     */
    public static DecimalFormat getDecimalFormat(Locale locale) {
        DecimalFormat format = (DecimalFormat) decimalFormatCache.get(locale.getCountry());
        if (format == null) {
            format = (DecimalFormat) DecimalFormat.getInstance(locale);
            format.applyPattern("0.00MB");
            decimalFormatCache.put(locale.getCountry(), format);
        }
        return format;
    }

    /**
     * The hot-share server's base address ("http://host:port"). When set, it takes the place of
     * the scheme and host of every fixed server address; null keeps the fixed hosts.
     */
    public static String serverBase;

    /**
     * Removes an http or https scheme and host up to the first slash, then prepends serverBase and
     * keeps the path and query. When serverBase is null the address comes back unchanged.
     */
    public static String onServer(String url) {
        return serverBase == null ? url : serverBase + url.replaceFirst("^https?://[^/]+", "");
    }

    /**
     * Relative paths are joined to the image upload base, which goes through onServer. Full http
     * or https addresses, null and empty paths are returned as given.
     */
    public static String toImageUrl(String path) {
        if (!isHttpUrl(path) && !TextUtils.isEmpty(path)) {
            return onServer("http://img.market.example/public/uploads/") + path;
        }
        return path;
    }

    public static String toDownloadUrl(String path) {
        if (!isHttpUrl(path) && !TextUtils.isEmpty(path)) {
            return onServer("http://download.market.example/public/uploads/") + path;
        }
        return path;
    }

    /**
     * Only the parsed scheme counts, so null, a bare relative path or any other scheme gives
     * false.
     */
    public static boolean isHttpUrl(String path) {
        if (path != null) {
            Uri uri = Uri.parse(path);
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme != null) {
                    return scheme.equals("http") || scheme.equals("https");
                }
            }
        }
        return false;
    }

    /**
     * Gives an empty string if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";// 版本名称
        try {

            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    private static String cachedUuid;
    private static final Object cacheLock = new Object();
    /**
     * The static field is checked first, then the id stored in Preferences. Only when both are
     * empty does the locked block generate a new id, save it and cache it, rechecking inside the
     * lock so two threads don't both generate one.
     */
    public static String getDeviceUuid(Context context) {
        long now = System.currentTimeMillis();
        if (TextUtils.isEmpty(cachedUuid)) {
            cachedUuid = Preferences.getUuid(context);
            if (TextUtils.isEmpty(cachedUuid)) {
                synchronized (cacheLock) {
                    if (TextUtils.isEmpty(cachedUuid)) {
                        cachedUuid = GuidGenerator.generate(context);
                        Preferences.setUuid(context, cachedUuid);
                    }
                }
            }
        }
        return cachedUuid;
    }

    // Size format used in place of the default one for the "ID" country.
    static {
        // Built once at class load. Any failure leaves idDecimalFormat null, which formatSize
        // checks before using it.
        try {
            idDecimalFormat = (DecimalFormat) DecimalFormat.getInstance(new Locale(
                    "pt", "BR"));
            idDecimalFormat.applyPattern("0.00MB");            
        } catch (Exception e) {
        }

    }

	/**
	 * Keeps packages whose flags lack FLAG_SYSTEM. The masked value is either zero or the flag
	 * itself, so the test passes only on zero.
	 */
	public static List<PackageInfo> getNonSystemPackages(Context context) {
		List<PackageInfo> ret = new ArrayList<PackageInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if ((packageInfo.applicationInfo.flags
					& ApplicationInfo.FLAG_SYSTEM) <= 0) {
				ret.add(packageInfo);
			}
		}
		return ret;
	}
	
	/**
	 * For an existing file, first aims the view intent at the stock package installer activity. If
	 * that start throws, it retries with no component so the system picks a handler. Returns true
	 * on the first start that succeeds, and false for a missing file or when both attempts fail.
	 */
	public static boolean installApk(Context context, File file) {
		boolean ret = false;
		Log.d("AppUtils", "installApkBySystemUI安装文件存在:"+ file.exists() + ":" + file.getPath());
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Starting an activity from a context that is not an activity needs a new task.
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.setDataAndType(Uri.fromFile(file),
					FileCategory.apkMime);
			intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME,
					context.getPackageName());
			intent.setComponent(new ComponentName(
					"com.android.packageinstaller",
					"com.android.packageinstaller.PackageInstallerActivity"));
			try {
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				ret = false;
				Logger.logError("AppUtils", "启动系统安装界面失败");
			}
			intent.setComponent(null);
			try {
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				ret = false;
				Logger.logError("AppUtils", "再次启动系统安装界面失败");
			}
		}
		return ret;
	}

	/**
	 * Finds the package's launcher activities and starts the first one in a new task. If none is
	 * found or the start fails, it shows a toast and returns false.
	 */
	public static boolean launchApp(Context ctx, String packageName) {
		Intent mainIntent = new Intent("android.intent.action.MAIN", null);
		mainIntent.addCategory("android.intent.category.LAUNCHER");
		mainIntent.setPackage(packageName);
		List<ResolveInfo> resolved = ctx.getPackageManager()
				.queryIntentActivities(mainIntent, 0);

		if (resolved != null && resolved.size() > 0) {
			ResolveInfo info = resolved.iterator().next();
			if (info != null) {
				String packageName2 = info.activityInfo.name;

				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, packageName2);
				i.setComponent(cn);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					ctx.startActivity(i);
					return true;
				} catch (ActivityNotFoundException noFound) {

				}
			}
		}

		Toast.makeText(ctx, ctx.getResources().getText(R.string.toast_cannot_open_app),
				Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Loads the icon of an APK file that is not installed.
	 */
	public static Drawable getApkIcon(Context pContext, String filePath) {
		Drawable icon;
		try {
			PackageManager pm = pContext.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
			// Pointing both source paths at the archive lets loadIcon read resources from the file
			// that is not installed. If the archive can't be parsed, the null info throws here and
			// the catch returns null.
			info.applicationInfo.sourceDir = filePath;
			info.applicationInfo.publicSourceDir = filePath;

			icon = info.applicationInfo.loadIcon(pm);
		} catch (Exception e) {
			e.printStackTrace();
			icon = null;
		}
		return icon;
	}
	
	/**
	 * Returns null when the package is not installed or the lookup fails.
	 */
	public static Drawable getAppIcon(Context pContext, String pkgName) {
		Drawable drawableImg;
		try {
			PackageManager pm = pContext.getPackageManager();
			drawableImg = pm.getApplicationIcon(pkgName);
		} catch (Exception e) {
			e.printStackTrace();
			drawableImg = null;
		}
		return drawableImg;
	}

}
