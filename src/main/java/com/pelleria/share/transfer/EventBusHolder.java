package com.pelleria.share.transfer;

/**
 * Lazily creates one shared EventBus with double-checked locking.
 */
public class EventBusHolder {
	private static volatile de.greenrobot.event.EventBus instance;

	public static de.greenrobot.event.EventBus getInstance() {
		if (instance == null) {
			synchronized (EventBusHolder.class) {
				if (instance == null) {
					instance = new de.greenrobot.event.EventBus();
				}
			}
		}
		return instance;
	}
}
