/*
 * Hands out one shared lock object per UDN, with a reference count, so callers on the same UDN
 * synchronize on the same object.
 */
package com.draratro.huey.dlna;

import java.util.HashMap;

/**
 * Mutex Object
 */
public class HueyMutexObject {
	static class _MutexObject {
		public int refCount = 0;
		public final Object mutex = new Object();
	}

	private static final Object sLock = new Object();
	private static HashMap<String, _MutexObject> sMutex = new HashMap<String, _MutexObject>();

	/**
	 * Get Mutex
	 */
	public static Object getMutexObject(String udn) {
		_MutexObject mutexObject;

		synchronized (sLock) {
			mutexObject = sMutex.get(udn);
			if (null != mutexObject) {
				mutexObject.refCount++;
				return mutexObject.mutex;
			}
			mutexObject = new _MutexObject();
			sMutex.put(udn, mutexObject);
			return mutexObject.mutex;
		}
	}

	/**
	 * Release Mutex Object
	 */
	public static void releaseMutexObject(String udn) {
		_MutexObject mutexObject;

		synchronized (sLock) {
			mutexObject = sMutex.get(udn);
			// refCount counts extra holders. Two gets leave it at 1; the first release drops it to
			// 0, and the second sees 0 and removes the entry. The udn must have a live entry when
			// this is called.
			if (0 == mutexObject.refCount--) {
				sMutex.remove(udn);
			}
		}
	}

}
