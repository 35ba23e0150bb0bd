package com.pelleria.share.transfer;

import de.greenrobot.event.EventBus;

/**
 * Lazily creates one shared EventBus with double-checked locking.
 */
public class EventBusHolder {
	/**
	 * volatile makes the instance fully built before other threads see it outside the lock.
	 */
	private static volatile EventBus instance;

	public static EventBus getInstance() {
		if (instance == null) {
			synchronized (EventBusHolder.class) {
				if (instance == null) {
					instance = new EventBus();
				}
			}
		}
		return instance;
	}
}
