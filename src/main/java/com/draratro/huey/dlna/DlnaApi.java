/*
 * Exposes the native DLNA library to this package through one shared instance, forwarding each
 * call to one of two JNI wrappers and returning its result unchanged. The player wrapper takes
 * configuration, start and stop, device discovery, content browse and search, database handles and
 * event subscriptions. The controller wrapper takes renderer transport and rendering-control
 * actions plus raw SOAP calls. Each controller call runs while holding one static lock, so no two
 * controller calls are in native code at once; player calls are not serialized here. Start and
 * every discovery call share one DeviceListCallback.
 */
package com.draratro.huey.dlna;

/**
 * Android DLNA API Class.
 *
 */
final class DlnaApi {
    /**
     * Static, but assigned only by the private constructor, which runs once while INSTANCE is
     * being initialized; every method reaches native code through these two references.
     */
    private static DlnaDmcJni mDlnaDMC;
    private static DlnaJni mDlnaDMP;
    /**
     * Created eagerly during class initialization, so the library loads the first time the class
     * is initialized. If the load fails, the error is thrown from that initialization and later
     * uses of the class fail as well.
     */
    private static final DlnaApi INSTANCE = new DlnaApi();
    /**
     * Initialized after INSTANCE in textual order, so it is still null while the constructor runs;
     * the constructor must not synchronize on it. It guards every call into the controller
     * wrapper.
     */
    private static final Object sLock = new Object();

    /**
     * One callback object is passed to start() and to every refresh and update call, so all
     * discovery results go to the same receiver.
     */
    private DeviceListCallback mCallback;
    /**
     * The library has to be loaded before either JNI wrapper is created and used, which is why the
     * load comes first.
     */
    private DlnaApi() {
        // DLNA Library Require libhuey.so
        System.loadLibrary("huey");
        mDlnaDMP = new DlnaJni();
        mDlnaDMC = new DlnaDmcJni();
        mCallback = new DeviceListCallback();
    }
    /**
     * Returns the same instance on every call.
     */
    public static DlnaApi getInstance() {
        return INSTANCE;
    }

    /**
     * This setter and the others up to setProperty pass their values straight to the player
     * wrapper and return its int status without checking anything.
     */
    public int setDbDir(
            String db_dir
            ) {
        return mDlnaDMP.dlnaSetDbDir(db_dir);
    }
    /**
     * Returns a long handle from native code; closeDatabase, beginTransaction, endTransaction,
     * browse and search take that value back as database_id.
     */
    public long getWritableDatabase(
            String udn,
            Object callback
            ) {
        return mDlnaDMP.dlnaGetWritableDatabase(udn, callback);
    }
    public int closeDatabase(
            long database_id
            ) {
        return mDlnaDMP.dlnaCloseDatabase(database_id);
    }
    /**
     * beginTransaction and endTransaction both take the handle from getWritableDatabase; neither
     * method checks it here.
     */
    public int beginTransaction(
            long database_id
            ) {
        return mDlnaDMP.dlnaBeginTransaction(database_id);
    }
    public int endTransaction(
            long database_id
            ) {
        return mDlnaDMP.dlnaEndTransaction(database_id);
    }
    public int setXAvClientInfo(
            String maker,
            String hard_ver,
            String chip_vendor,
            String model_name,
            String model_base
            ) {
        return mDlnaDMP.dlnaSetXAvClientInfo(maker,hard_ver, chip_vendor, model_name, model_base);
    }
    public int setNwInterface(
            String nw_if
            ) {
        return mDlnaDMP.dlnaSetNwInterface(nw_if);
    }
    public int setEventPort(
            int port_dms_cp,
            int port_dmr_cp
            ) {
        return mDlnaDMP.dlnaSetEventPort(port_dms_cp, port_dmr_cp);
    }
    public int setSoapNum(
            int soap_num
            ) {
        return mDlnaDMP.dlnaSetSoapNum(soap_num);
    }
    public int setProperty(
            String dlna_property_type,
            String dlna_property_string
            ) {
        return mDlnaDMP.dlnaSetProperty(dlna_property_type, dlna_property_string);
    }
    /**
     * Starts the library with the shared callback; flag is passed through as given.
     */
    public int start(
            int flag
            ) {
        return mDlnaDMP.dlnaStart(mCallback, flag);
    }
    /**
     * This no-argument stop shuts down the player side. stop(udn, instance_id) further down is a
     * separate renderer command that takes the lock.
     */
    public int stop() {
        return mDlnaDMP.dlnaStop();
    }
    /**
     * Forwards a request and argument pair without interpreting either.
     */
    public int ioctl(
            int req,
            int arg
            ) {
        return mDlnaDMP.dlnaIoctl(req, arg);
    }
    /**
     * Each refresh method passes the shared callback, a timeout in seconds and a search target.
     * The clearAndRefresh variants below call separate native entry points with the same
     * arguments.
     */
    public int refreshDeviceList(
            int timeout_sec,
            String search_target
            ) {
        return mDlnaDMP.dlnaRefreshDeviceList(mCallback, timeout_sec, search_target);
    }
    public int refreshDmsList(
            int timeout_sec,
            String search_target
            ) {
        return mDlnaDMP.dlnaRefreshDmsList(mCallback, timeout_sec, search_target);
    }
    public int refreshDmrList(
            int timeout_sec,
            String search_target
            ) {
        return mDlnaDMP.dlnaRefreshDmrList(mCallback, timeout_sec, search_target);
    }
    public int clearAndRefreshDeviceList(
            int timeout_sec,
            String search_target
            ) {
        return mDlnaDMP.dlnaClearAndRefreshDeviceList(mCallback, timeout_sec, search_target);
    }
    public int clearAndRefreshDmsList(
            int timeout_sec,
            String search_target
            ) {
        return mDlnaDMP.dlnaClearAndRefreshDmsList(mCallback, timeout_sec, search_target);
    }
    public int clearAndRefreshDmrList(
            int timeout_sec,
            String search_target
            ) {
        return mDlnaDMP.dlnaClearAndRefreshDmrList(mCallback, timeout_sec, search_target);
    }
    /**
     * Takes no timeout or search target, only the shared callback.
     */
    public int updateDeviceList() {
        return mDlnaDMP.dlnaUpdateDeviceList(mCallback);
    }
    public int clearColumnCache(
            String udn
            ) {
        return mDlnaDMP.dlnaClearColumnCache(udn);
    }
    public int isExistServer(
            String udn
            ) {
        return mDlnaDMP.dlnaIsExistServer(udn);
    }
    public String[] getSearchCapabilities(
            String udn
            ) {
        return mDlnaDMP.dlnaGetSearchCapabilities(udn);
    }
    public String[] getSortCapabilities(
            String udn
            ) {
        return mDlnaDMP.dlnaGetSortCapabilities(udn);
    }
    public int getSystemUpdateID(
            String udn
            ) {
        return mDlnaDMP.dlnaGetSystemUpdateID(udn);
    }
    /**
     * Returns whatever BrowseResult native code builds. Following the UPnP ContentDirectory Browse
     * and Search actions, start_index and request_count select a page of results.
     */
    public BrowseResult browse(
            long database_id,
            String udn,
            String object_id,
            int browse_flag,
            String filter,
            int start_index,
            int request_count,
            String sort_criteria
            ) {
        return mDlnaDMP.dlnaBrowse(database_id, udn, object_id, browse_flag, filter, start_index, request_count, sort_criteria);
    }
    public BrowseResult search(
            long database_id,
            String udn,
            String container_id,
            String search_criteria,
            String filter,
            int start_index,
            int request_count,
            String sort_criteria
            ) {
        return mDlnaDMP.dlnaSearch(database_id, udn, container_id, search_criteria, filter, start_index, request_count, sort_criteria);
    }
    public DeviceMetadata getDeviceMetadata(
            String udn
            ) {
        return mDlnaDMP.dlnaGetDeviceMetadata(udn);
    }
    public StateVariables getStateVariables(
            String udn,
            int service_index
            ) {
        return mDlnaDMP.dlnaGetStateVariables(udn, service_index);
    }
    public String[] getActions(
            String udn,
            int service_index
            ) {
        return mDlnaDMP.dlnaGetActions(udn, service_index);
    }
    public String[] getServices(
            String udn
            ) {
        return mDlnaDMP.dlnaGetServices(udn);
    }
    /**
     * The error code and message are both looked up by device udn.
     */
    public int getLastError(
            String udn
            ) {
        return mDlnaDMP.dlnaGetLastError(udn);
    }
    public String getLastErrorMsg(
            String udn
            ) {
        return mDlnaDMP.dlnaGetLastErrorMsg(udn);
    }
    /**
     * Every controller-side call takes sLock first. So a transport command on one thread and a
     * volume query on another run one after the other, not at the same time in native code.
     */
    public int setAVTransportURI(
            String udn,
            int instance_id,
            String current_uri,
            String current_uri_meta_data
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcSetAVTransportURI(udn, instance_id, current_uri, current_uri_meta_data);
        }
    }
    public int setNextAVTransportURI(
            String udn,
            int instance_id,
            String next_uri,
            String next_uri_meta_data
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcSetNextAVTransportURI(udn, instance_id, next_uri, next_uri_meta_data);
        }
    }
    public MediaInfo getMediaInfo(
            String udn,
            int instance_id
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcGetMediaInfo(udn, instance_id);
        }
    }
    public TransportInfo getTransportInfo(
            String udn,
            int instance_id
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcGetTransportInfo(udn, instance_id);
        }
    }
    public PositionInfo getPositionInfo(
            String udn,
            int instance_id
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcGetPositionInfo(udn, instance_id);
        }
    }
    public DmrDeviceCapabilities getDeviceCapabilities(
            String udn,
            int nInstanceID
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcGetDeviceCapabilities(udn, nInstanceID);
        }
    }
    public TransportSettings getTransportSettings(
            String udn,
            int nInstanceID
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcGetTransportSettings(udn, nInstanceID);
        }
    }
    /**
     * Overloads the no-argument stop(): this one targets a renderer by udn and instance id and
     * holds the lock.
     */
    public int stop(
            String udn,
            int instance_id
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcStop(udn, instance_id);
        }
    }
    public int play(
            String udn,
            int instance_id,
            String speed
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcPlay(udn, instance_id, speed);
        }
    }
    public int pause(
            String udn,
            int instance_id
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcPause(udn, instance_id);
        }
    }
    public int seek(
            String udn,
            int instance_id,
            int unit,
            String target
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcSeek(udn, instance_id, unit, target);
        }
    }
    public int next(
            String udn,
            int instance_id
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcNext(udn, instance_id);
        }
    }
    public int previous(
            String udn,
            int instance_id
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcPrevious(udn, instance_id);
        }
    }
    public int setPlayMode(
            String udn,
            int instance_id,
            String mode
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcSetPlayMode(udn, instance_id, mode);
        }
    }
    public String[] getCurrentTransportActions(
            String udn,
            int instance_id
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcGetCurrentTransportActions(udn, instance_id);
        }
    }
    /**
     * Unlike the renderer calls around it, this goes through the player wrapper and takes no lock.
     */
    public ProtocolInfo getProtocolInfo(
            String udn
            ) {
        return mDlnaDMP.dlnaGetProtocolInfo(udn);
    }
    public PresetNameList listPreset(
            String udn,
            int instance_id
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcRcListPreset(udn, instance_id);
        }
    }
    public int selectPreset(
            String udn,
            int instance_id,
            String preset_name
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcRcSelectPreset(udn, instance_id, preset_name);
        }
    }
    public int getVolume(
            String udn,
            int instance_id,
            String channel
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcRcGetVolume(udn, instance_id, channel);
        }
    }
    public int setVolume(
            String udn,
            int instance_id,
            String channel,
            int desired_volume
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcRcSetVolume(udn, instance_id, channel, desired_volume);
        }
    }
    public int getVolumeDB(
            String udn,
            int instance_id,
            String channel
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcRcGetVolumeDB(udn, instance_id, channel);
        }
    }
    public int setVolumeDB(
            String udn,
            int instance_id,
            String channel,
            int desired_volume
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcRcSetVolumeDB(udn, instance_id, channel, desired_volume);
        }
    }
    public int getMute(
            String udn,
            int instance_id,
            String channel
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcRcGetMute(udn, instance_id, channel);
        }
    }
    public int setMute(
            String udn,
            int instance_id,
            String channel,
            boolean desired_mute
            ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcRcSetMute(udn, instance_id, channel, desired_mute);
        }
    }
    /**
     * Both arrays go to native code as they are. Because the array objects themselves are passed,
     * any elements native code stores in arg_list_out are visible to the caller after the call
     * returns.
     */
    public int callSoapAction(
            String udn,
            String service_type,
            String action,
            String arg_list_in[],
            String arg_list_out[]
        ) {
        synchronized(sLock) {
            return mDlnaDMC.dlnadmcCallSoapAction(udn, service_type, action, arg_list_in, arg_list_out );
        }
    }
    /**
     * Subscription calls go through the player wrapper without the lock; unsubscribe takes an int
     * id rather than a udn and service.
     */
    public int subscribe(
            String udn,
            String service
            ) {
        return mDlnaDMP.dlnaSubscribe(udn, service);
    }
    public int unsubscribe(
            int subscribe_id
            ) {
        return mDlnaDMP.dlnaUnsubscribe(subscribe_id);
    }
    /**
     * Hands the observer to native code; unlike the discovery calls, it does not use the shared
     * DeviceListCallback.
     */
    public int dlnaNotifyGenaEvents(
            HueyGenaObserver observer
            ) {
        return mDlnaDMP.dlnaNotifyGenaEvents(observer);
    }
}
