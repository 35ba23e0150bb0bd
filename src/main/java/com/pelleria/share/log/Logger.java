package com.pelleria.share.log;

/**
 * Every method is empty, so all log calls in the app do nothing.
 */
public class Logger {

	public static void logDebug(String tag, String msg) {
	}
	
	public static void logInfo(String tag, String msg) {
	}
	
	public static void logError(String tag, String msg) {
	}
}
