/*
 * Defines the intent action string and the extra keys used to open the DTCP-IP player view and
 * pass it what to play. Each key is a fully qualified string under one shared prefix. That keeps
 * these keys apart from extras defined by other packages in the same intent.
 */
package com.sonyericsson.dlna.dtcpplayer;

public class DtcpPlayerIntents {

    public final static String ACTION_DTCP_PLAYER = "com.sonyericsson.dlna.dtcpipplayer.action.VIEW";

    public final static String EXTRA_DTCPPLAYER_TYPE = "com.sonyericsson.dlna.dtcpipplayer.extra.DTCPPLAYER_TYPE";
    /**
     * These extras describe a live broadcast: the server UDN, genre, channel number, broadcaster
     * name and the parent and object ids of the live item.
     */
    public final static String EXTRA_LIVE_SERVER_UDN = "com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_SERVER_UDN";
    public final static String EXTRA_GENRE = "com.sonyericsson.dlna.dtcpipplayer.extra.GENRE";
    public final static String EXTRA_CHANNEL_NUMBER = "com.sonyericsson.dlna.dtcpipplayer.extra.CHANNEL_NUMBER";
    public final static String EXTRA_BROADCASTER_NAME = "com.sonyericsson.dlna.dtcpipplayer.extra.BROADCASTER_NAME";
    public final static String EXTRA_LIVE_PARENT_ID = "com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_PARENT_ID";
    public final static String EXTRA_LIVE_OBJECT_ID = "com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_OBJECT_ID";
	    
    public final static String EXTRA_VIDEO_TITLE = "com.sonyericsson.dlna.dtcpipplayer.extra.VIDEO_TITLE";
    /**
     * ResourceInformation in this package implements Serializable, which lets its instances be put
     * into an intent extra such as this one.
     */
    public final static String EXTRA_RESOURCE_LIST = "com.sonyericsson.dlna.dtcpipplayer.extra.RESOURCE_LIST";
    public final static String EXTRA_CHAPTER_INFO_URL = "com.sonyericsson.dlna.dtcpipplayer.extra.CHAPTER_INFO_URL";

    public final static String EXTRA_RECORD_TIME = "com.sonyericsson.dlna.dtcpipplayer.extra.RECORD_TIME";

}
