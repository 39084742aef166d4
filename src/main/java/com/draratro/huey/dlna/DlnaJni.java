/*
 * Declares the JNI entry points of the DLNA control-point core: starting and stopping it with a
 * callback object, refreshing device, server and renderer lists, reading device metadata,
 * capabilities and errors, subscribing to events, and browsing or searching a content server.
 * Browse, search and transaction calls take a long database handle, the same type that
 * dlnaGetWritableDatabase returns and dlnaCloseDatabase takes. All method bodies are native.
 */
package com.draratro.huey.dlna;

class DlnaJni {
    //-------------------
    public native int dlnaIoctl(int iRequest, int nData);
    /**
     * jobjCallback is the object the native layer is handed for callbacks; monitor is passed as an
     * int flag.
     */
    public native int dlnaStart(Object jobjCallback, int monitor);
    public native int dlnaStop();

    public native int dlnaSetNwInterface(String InterfaceName);
    public native int dlnaSetDbDir(String dbDirPath);
    public native String[] dlnaGetSearchCapabilities(String udnDms);
    public native String[] dlnaGetSortCapabilities(String udnDms);
    public native int dlnaGetSystemUpdateID(String udnDms);

    //-------------------
    public native int dlnaBeginTransaction(long dbcHandle);
    /**
     * Takes the same dbcHandle as dlnaBeginTransaction, so the two calls are used as a pair on one
     * handle.
     */
    public native int dlnaEndTransaction(long dbcHandle);

    /**
     * Browse and search share the paging and sort parameters and both return a BrowseResult;
     * search adds a criteria string, while browse has an extra startIndex.
     */
    public native BrowseResult dlnaBrowse(long dbcHandle, String udnDMS, String strObject, int startIndex, String strFilter, int nStartingIndex, int nRequestedCount, String strSortCriteria);

    public native BrowseResult dlnaSearch(long dbcHandle, String udnDMS, String strObject, String strCriteria, String strFilter, int nStartingIndex, int nRequestedCount, String strSortCriteria);

    public native int dlnaSubscribe(String udnDMS, String strServiceName);
    public native int dlnaUnsubscribe(int sid);

    public native int dlnaSetEventPort(int eventPortNumber, int useDefaultPort);

    public native StateVariables dlnaGetStateVariables(String udnDMS, int guid);

    /**
     * Each refresh call takes the callback object, a timeout in seconds and an ip string;
     * ClearAndRefresh forms sit alongside the plain refresh forms for all devices, servers only
     * and renderers only.
     */
    public native int dlnaClearAndRefreshDeviceList(Object jobjCallback, int nTimeOutSec, String ip);
    public native int dlnaRefreshDeviceList(Object jobjCallback, int nTimeOutSec, String ip);
    public native int dlnaUpdateDeviceList(Object jobjCallback);

    public native int dlnaRefreshDmsList(Object jobjCallback, int nTimeOutSec, String ip);
    public native int dlnaClearAndRefreshDmsList(Object jobjCallback, int nTimeOutSec, String ip);

    public native int dlnaRefreshDmrList(Object jobjCallback, int nTimeOutSec, String ip);
    public native int dlnaClearAndRefreshDmrList(Object jobjCallback, int nTimeOutSec, String ip);
    public native int dlnaNotifyGenaEvents(Object jobjCallback);
    public native DeviceMetadata dlnaGetDeviceMetadata(String udn);

    public native ProtocolInfo dlnaGetProtocolInfo(String udn);
    public native int dlnaIsExistServer(String udn);
    /**
     * The last error message and code are both looked up per device UDN.
     */
    public native String dlnaGetLastErrorMsg(String udn);
    public native int dlnaGetLastError(String udn);

    public native int dlnaSetSoapNum(int soapNum);
    public native int dlnaSetProperty(String strKey, String strValue);

    public native String[] dlnaGetActions(String udn, int guid);
    public native String[] dlnaGetServices(String udn);

    /**
     * Returns a long native handle for the given UDN; it has the same type as the handles taken by
     * the browse, search and transaction calls and by dlnaCloseDatabase.
     */
    public native long dlnaGetWritableDatabase(String udn, Object jobjCallback);
    public native int dlnaCloseDatabase(long dbHandle);

    public native int dlnaSetXAvClientInfo(String deviceName, String manufacturerName, String modelName, String modelNumber, String serialNumber);

    /**
     * Clears given column cache.
     * @param columnName name of the column to be cleared
     */
    public native int dlnaClearColumnCache( String columnName );

}
