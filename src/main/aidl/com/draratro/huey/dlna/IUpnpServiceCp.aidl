package com.draratro.huey.dlna;

import com.draratro.huey.dlna.IHueyGenaEventListener;

interface IUpnpServiceCp {
    void setNwInterface(String ifNames);
    void refreshDeviceList(int timeInSecond, String searchTarget);
    void refreshDmsList(int timeInSecond, String searchTarget);
    void refreshDmrList(int timeInSecond, String searchTarget);
    void clearAndRefreshDeviceList(int timeInSecond, String searchTarget);
    void clearAndRefreshDmsList(int timeInSecond, String searchTarget);
    void clearAndRefreshDmrList(int timeInSecond, String searchTarget);
    int getLastError(String udn);
    String getLastErrorMsg(String udn);
    int setAVTransportURI(String udn, int nInstanceID, String currentURI, String currentURIMetaData);
    int setNextAVTransportURI(String udn, int nInstanceID, String nextURI, String nextURIMetaData);
    byte[] getMediaInfo(String udn, int nInstanceID);
    byte[] getTransportInfo(String udn, int nInstanceID);
    byte[] getPositionInfo(String udn, int nInstanceID);
    byte[] getDeviceCapabilities(String udn, int nInstanceID);
    byte[] getTransportSettings(String udn, int nInstanceID);
    int stop(String udn, int nInstanceID);
    int play(String udn, int nInstanceID, String speed);
    int pause(String udn, int nInstanceID);
    int seek(String udn, int nInstanceID, int seekUnit, String target);
    int next(String udn, int nInstanceID);
    int previous(String udn, int nInstanceID);
    int setPlayMode(String udn, int nInstanceID, String playMode);
    String[] getCurrentTransportActions(String udn, int nInstanceID);
    byte[] getDmsProtocolInfo(String udn);
    byte[] getDmrProtocolInfo(String udn);
    byte[] getProtocolInfo(String udn);
    byte[] listPreset(String udn, int nInstanceID);
    int selectPreset(String udn, int nInstanceID, String presetName);
    int getVolume(String udn, int nInstanceID, String channel);
    int setVolume(String udn, int nInstanceID, String channel, int volume);
    int getVolumeDB(String udn, int nInstanceID, String channel);
    int setVolumeDB(String udn, int nInstanceID, String channel, int volume);
    int getMute(String udn, int nInstanceID, String channel);
    int setMute(String udn, int nInstanceID, String channel, boolean bMute);
    int callSoapAction(String udn, String serviceType, String actionName, in String[] arguments, out String[] response);
    int subscribe(String udn, String serviceType);
    int unsubscribe(int subscriptionKey);
    void registerGenaListener(IHueyGenaEventListener listener);
    void unregisterGenaListener(IHueyGenaEventListener listener);
    void setWifiMulticastLock(boolean lockState);
    int setProperty(String name, String value);
}
