/*
 * Carries one playable resource's content URI, MIME type, duration and protocol info as strings.
 * The values are fixed at construction and read back through getters. It implements Serializable,
 * so it can travel inside an intent or bundle.
 */
package com.sonyericsson.dlna.dtcpplayer;

import java.io.Serializable;

public class ResourceInformation implements Serializable {

	public ResourceInformation(String contentUri, String mimeType,
			String duration, String protocolInfo) {
		mContentUri = contentUri;
		mMimeType = mimeType;
		mDuration = duration;
		mProtocolInfo = protocolInfo;
	}

	public String getContentUri() {
		return mContentUri;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public String getDuration() {
		return mDuration;
	}

	public String getProtocolInfo() {
		return mProtocolInfo;
	}
	
	/**
	 * A fixed serialVersionUID keeps already-serialized instances readable after compatible edits
	 * to the class.
	 */
	private static final long serialVersionUID = 6525734407529083137L;
	
	private String mContentUri;
	private String mMimeType;
	private String mDuration;
	private String mProtocolInfo;
}
