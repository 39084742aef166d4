/*
 * Declares the JNI entry points for controlling a media renderer: each native method takes the
 * renderer's UDN and, except for the generic SOAP call, an instance ID, and returns an int result,
 * a string array or a typed result object such as MediaInfo. The SEEK_UNIT constants are the
 * integer codes given as nUnit to dlnadmcSeek. The methods are instance methods, so callers need a
 * DlnaDmcJni object, and their bodies are bound from a native library at run time.
 */
package com.draratro.huey.dlna;

class DlnaDmcJni {

    /**
     * Seek unit codes run consecutively from 0 to 8; the native seek receives only the int, so
     * these values must match what the native side expects.
     */
    public static final int SEEK_UNIT_TRACK_NR       = 0;
    public static final int SEEK_UNIT_ABS_TIME       = 1;
    public static final int SEEK_UNIT_REL_TIME       = 2;
    public static final int SEEK_UNIT_ABS_COUNT      = 3;
    public static final int SEEK_UNIT_REL_COUNT      = 4;
    public static final int SEEK_UNIT_CHANNEL_FREQ   = 5;
    public static final int SEEK_UNIT_TAPE_INDEX     = 6;
    public static final int SEEK_UNIT_FRAM           = 7;
    public static final int SEEK_UNIT_X_DLNA_REL_BYTE = 8;
    
    //-------------------
    public native int dlnadmcCallSoapAction(String udnDMR, String strService, String strAction, String[] dataIn, String[] dataOut);

    /**
     * Query calls return typed objects built by native code, unlike the int-returning control
     * calls below.
     */
    public native MediaInfo dlnadmcGetMediaInfo(String udnDMR, int instanceID);
    public native TransportInfo dlnadmcGetTransportInfo(String udnDMR, int instanceID);
    public native PositionInfo dlnadmcGetPositionInfo(String udnDMR, int instanceID);
    public native DmrDeviceCapabilities dlnadmcGetDeviceCapabilities(String udnDMR, int instanceID);
    public native TransportSettings dlnadmcGetTransportSettings(String udnDMR, int instanceID);

    public native int dlnadmcSetAVTransportURI(String udnDMR, int instanceID, String currentURI, String currentURIMetaData);
    public native int dlnadmcSetNextAVTransportURI(String udnDMR, int instanceID, String nextURI, String nextURIMetaData);
    public native int dlnadmcPlay(String udnDMR, int instanceID, String speed);
    public native int dlnadmcStop(String udnDMR, int instanceID);
    public native int dlnadmcPause(String udnDMR, int instanceID);
    /**
     * nUnit takes one of the SEEK_UNIT constants above; strTarget carries the target as a string
     * in that unit's format.
     */
    public native int dlnadmcSeek(String udnDMR, int instanceID , int nUnit, String strTarget);
    public native int dlnadmcNext(String udnDMR, int instanceID);
    public native int dlnadmcPrevious(String udnDMR, int instanceID);
    public native int dlnadmcSetPlayMode(String udnDMR, int instanceID , String strPlayMode);
    public native String[] dlnadmcGetCurrentTransportActions(String udnDMR, int instanceID);
    
    /**
     * RenderingControl calls: the volume, dB volume and mute calls take a channel name, and
     * getMute returns the mute state as an int while setMute takes a boolean.
     */
    public native PresetNameList dlnadmcRcListPreset(String udnDMR, int instanceID);
    public native int dlnadmcRcSelectPreset(String udnDMR , int instanceID, String pPresetName);
    public native int dlnadmcRcGetVolume(String udnDMR , int instanceID, String channel);
    public native int dlnadmcRcSetVolume(String udnDMR , int instanceID, String channel, int volume);
    public native int dlnadmcRcGetVolumeDB(String udnDMR , int instanceID, String channel);
    public native int dlnadmcRcSetVolumeDB(String udnDMR , int instanceID, String channel, int volume);
    public native int dlnadmcRcGetMute(String udnDMR , int instanceID, String channel);
    public native int dlnadmcRcSetMute(String udnDMR , int instanceID, String channel, boolean mute);
    
}
