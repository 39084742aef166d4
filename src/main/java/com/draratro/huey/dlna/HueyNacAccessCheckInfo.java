package com.draratro.huey.dlna;

/**
 * Holds details of one incoming HTTP request; the class has no setters, so instances keep the
 * defaults below.
 */
class HueyNacAccessCheckInfo {
	private static final String TAG = "Huey";

	// mClientMacAddress : Client MAC Address
	private String mClientMacAddress = new String("");

	// mClientIpAddress : Client IP Address
	private String mClientIpAddress = new String("");

	// mClientPort : Client Port Number
	private int mClientPort = 0;

	// mMethod : HTTP Method
	private String mMethod = new String("");

	// mURI : Requested URL
	private String mURI = new String("");

	// mLocalIpAddress : Local IP Address
	private String mLocalIpAddress = new String("");

	// mLocalPort : Local Port Number
	private int mLocalPort = 0;

	// mAccessFromLocal : Local Access
	private boolean mAccessFromLocal = false;

	/**
	 * HueyNacAccessCheckInfo Constructor
	 */
	public HueyNacAccessCheckInfo() {
	}

	/**
	 * Gets Client MAC Address
	 */
	public final String getClientMacAddress() {
		return this.mClientMacAddress;
	}

	/**
	 * Gets Client IP Address
	 */
	public final String getClientIpAddress() {
		return this.mClientIpAddress;
	}

	/**
	 * Gets Client Port Number
	 */
	public final int getClientPort() {
		return this.mClientPort;
	}

	/**
	 * Gets HTTP Method
	 */
	public final String getMethod() {
		return this.mMethod;
	}

	/**
	 * Gets Requested URL
	 */
	public final String getURI() {
		return this.mURI;
	}

	/**
	 * Gets Local IP Address
	 */
	public final String getLocalIpAddress() {
		return this.mLocalIpAddress;
	}

	/**
	 * Gets Local Port Number
	 */
	public final int getLocalPort() {
		return this.mLocalPort;
	}

	/**
	 * Local Access or not
	 */
	public final boolean isAccessFromLocal() {
		return this.mAccessFromLocal;
	}
}
