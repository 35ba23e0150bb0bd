package com.pelleria.share.transfer;

/**
 * Lazily creates one shared c_2 with double-checked locking.
 */
public class ScanManagerHolder {
	private static a.a.a.c_2 instance;

	public static a.a.a.c_2 getInstance() {
		if (instance == null) {
			synchronized (ScanManagerHolder.class) {
				if (instance == null) {
					instance = new a.a.a.c_2();
				}
			}
		}
		return instance;
	}
}
