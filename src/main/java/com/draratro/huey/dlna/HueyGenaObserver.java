/*
 * Keeps remote listeners in a RemoteCallbackList and pushes each HueyGenaEvent to all of them as a
 * byte array.
 */
package com.draratro.huey.dlna;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * Dispatches GENA events to registered listeners
 */
public class HueyGenaObserver {
	static final String TAG = "Huey";
	private final RemoteCallbackList<IHueyGenaEventListener> mGenaEventListener = new RemoteCallbackList<IHueyGenaEventListener>();

	public void notifyListeners(HueyGenaEvent event) {

		// callback
		int nCallback = mGenaEventListener.beginBroadcast();
		while (0 < nCallback--) {
			try {
				mGenaEventListener.getBroadcastItem(nCallback).onEvent(event.toByteArray());
			} catch (RemoteException e) {
				// NOP
			}
		}
		mGenaEventListener.finishBroadcast();
	}

	public void registerListener(IHueyGenaEventListener listener) {

		mGenaEventListener.register(listener);
	}

	public void unregisterListener(IHueyGenaEventListener listener) {
		mGenaEventListener.unregister(listener);
	}
}
