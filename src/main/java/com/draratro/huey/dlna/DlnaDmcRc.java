/*
 * Wraps RenderingControl actions on one media renderer. create stores the given IUpnpServiceCp in
 * a static field shared by every instance and returns an object bound to a renderer UDN; each
 * method then forwards that UDN plus instance ID 0 to the service. Failures are reported in-band:
 * a RemoteException is logged and the method returns -1, or null for listPreset. Because the
 * service reference is static, the most recent create call with a non-null service decides which
 * service all existing instances use.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

/**
 * DMC interface to renderingcontrol service.
 */
public class DlnaDmcRc {
	private static final String TAG = "Huey";
	private String mDmrUDN;
	/**
	 * Static, so it is shared across instances and replaced by each create with a non-null
	 * service; it stays null until then, so create must run before any other method.
	 */
	private static IUpnpServiceCp mService = null;

	// instance id is always 0
	private int mInstanceID = 0;

	public DlnaDmcRc() {
	}

	/**
	 * Returns null when s is null; dmrUDN is stored as given, without a null check.
	 */
	public static DlnaDmcRc create(Context context, IUpnpServiceCp s, String dmrUDN) {

		DlnaDmcRc api = null;

		if (s == null) {
			Log.e(TAG, "UpnpServiceCp == null");
		} else {
			mService = s;
			try {
				api = new DlnaDmcRc();
				api.mDmrUDN = dmrUDN;
			} catch (IllegalArgumentException ie) {
				Log.d(TAG, "create failed:", ie);
			} catch (SecurityException le) {
				Log.d(TAG, "create failed:", le);
			}

		}
		return api;
	}

	/**
	 * Get preset name list from the DMR
	 * @return List of preset name, if available
	 */
	public final PresetNameList listPreset() {
		PresetNameList presetNameList = null;
		try {
			// The service returns the preset list as a byte blob, which blob2PresetNameList
			// decodes; a null blob is logged and yields null.
			byte[] b = mService.listPreset(mDmrUDN, mInstanceID);
			if (b == null) {
				Log.e(TAG, "listPreset returns null");
				presetNameList = null;
			} else {
				presetNameList = PresetNameList.blob2PresetNameList(b);
			}

		} catch (RemoteException e) {
			Log.e(TAG, "Error occured in listPreset: ", e);
		}
		
		return presetNameList;
	}

	/**
	 * Select a preset on the DMR
	 * @param presetname name of the preset
	 * @return -1 on error
	 */
	public final int selectPreset(String presetname) {
		int rc = -1;
		try {
			rc = mService.selectPreset(mDmrUDN, mInstanceID, presetname);

		} catch (RemoteException e) {
			Log.e(TAG, "Error occured in selectPreset: ", e);
		}
		
		return rc;
	}

	/**
	 * Returns the service's value, or -1 if the remote call throws.
	 */
	public final int getVolume(String channel) {
		int rc = -1;
		try {
			rc = mService.getVolume(mDmrUDN, mInstanceID, channel);

		} catch (RemoteException e) {
			Log.e(TAG, "Error occured in getVolume: ", e);
		}
		
		return rc;
	}

	public final int setVolume(String channel, int volume) {
		
		int rc = -1;
		try {
			rc = mService.setVolume(mDmrUDN, mInstanceID, channel, volume);

		} catch (RemoteException e) {
			Log.e(TAG, "Error occured in setVolume: ", e);
		}
		
		return rc;
	}

	public final int getVolumeDB(String channel) {
		
		int rc = -1;
		try {
			rc = mService.getVolumeDB(mDmrUDN, mInstanceID, channel);

		} catch (RemoteException e) {
			Log.e(TAG, "Error occured in getVolumeDB: ", e);
		}
		
		return rc;
	}
	public final int setVolumeDB(String channel, int volume) {
		
		int rc = -1;
		try {
			rc = mService.setVolumeDB(mDmrUDN, mInstanceID, channel, volume);

		} catch (RemoteException e) {
			Log.e(TAG, "Error occured in setVolumeDB: ", e);
		}
		
		return rc;
	}
	/**
	 * The mute state comes back as an int, with -1 on RemoteException as for the volume getters.
	 */
	public final int getMute(String channel) {
		
		int rc = -1;
		try {
			
			rc = mService.getMute(mDmrUDN, mInstanceID, channel);

		} catch (RemoteException e) {
			Log.e(TAG, "Error occured in getMute: ", e);
		}
		
		return rc;
	}
	public final int setMute(String channel, boolean bMute) {
		
		int rc = -1;
		try {
			rc = mService.setMute(mDmrUDN, mInstanceID, channel, bMute);

		} catch (RemoteException e) {
			Log.e(TAG, "Error occured in setMute: ", e);
		}
		
		return rc;
	}
}
