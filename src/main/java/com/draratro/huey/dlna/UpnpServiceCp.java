/*
 * Runs a UPnP/DLNA control point as an Android service, exposing device discovery, AV transport,
 * rendering control, raw SOAP calls and GENA event subscription to bound clients through an AIDL
 * binder that forwards almost every call to the DlnaApi singleton. onCreate goes foreground, takes
 * a Wi-Fi multicast lock and prepares DlnaApi and SharedPreferences. The first onStart merges
 * intent extras with stored preferences, configures and starts DlnaApi, then launches two worker
 * threads. One polls the device list and one pumps GENA events into HueyGenaObserver, both looping
 * on the shared mRunning flag. onDestroy clears the flag, stops DlnaApi, joins both threads and
 * undoes the foreground state and the lock.
 */
package com.draratro.huey.dlna;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * The Control Point service.
 */
public class UpnpServiceCp extends Service {
    /**
     * Used both as an intent extra key and as a SharedPreferences key for the network interface
     * name.
     */
    public static final String NETWORK_INTERFACE = "network_interface";

    public static final String AUTHORITY = "com.draratro.tvsideview.huey.dlna.upnp";

    /**
     * Column names for device rows, also used as keys; PROJECTION lists every one of these column
     * constants in declaration order.
     */
    public static final String LOCATION = "LOCATION";
    public static final String HOST = "HOST";
    public static final String MAC_ADDRESS = "MAC_ADDRESS";
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final String SERVICE_TYPE = "SERVICE_TYPE";
    public static final String FRIENDLY_NAME = "FRIENDLY_NAME";
    public static final String PRESENTATION_URL = "PRESENTATION_URL";
    public static final String MANUFACTURER = "MANUFACTURER";
    public static final String MANUFACTURER_URL = "MANUFACTURER_URL";
    public static final String MODEL_DESCRIPTION = "MODEL_DESCRIPTION";
    public static final String MODEL_NAME = "MODEL_NAME";
    public static final String MODEL_NUMBER = "MODEL_NUMBER";
    public static final String MODEL_URL = "MODEL_URL";
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    public static final String UDN = "UDN";
    public static final String UPC = "UPC";
    public static final String X_DLNADOC = "X_DLNADOC";
    public static final String X_DLNACAP = "X_DLNACAP";
    public static final String ICONLIST = "ICONLIST";
    public static final String X_AV_PHYSICAL_UNIT_INFO = "X_AV_PHYSIAL_UNIT_INFO";
    public static final String X_AV_SERVER_INFO = "X_AV_SERVER_INFO";

    public static final String STANDARD_CDS = "STANDARD_CDS";
    public static final String VIDEO_ROOT = "VIDEO_ROOT";
    public static final String MUSIC_ROOT = "MUSIC_ROOT";
    public static final String PHOTO_ROOT = "PHOTO_ROOT";
    public static final String VIDEO_AUTO_SYNC_CONTAINER = "VIDEO_AUTO_SYNC_CONTAINER";
    public static final String VIDEO_LIVE_TUNER_CONTAINER = "VIDEO_LIVE_TUNER_CONTAINER";

    public static final String X_WAKEUP_ON_LAN = "X_WAKEUP_ON_LAN";
    public static final String MAX_BGMCOUNT = "MAX_BGMCOUNT";
    public static final String STANDARD_DMR = "STANDARD_DMR";
    public static final String DEVICE_STATE = "DEVICE_STATE";
    public static final String DEVICE_ERROR_CODE = "DEVICE_ERROR_CODE";

    /**
     * Column order of a device row; a column's index in a cursor built with this projection
     * matches its position here, so reordering shifts every index-based read.
     */
    public static final String[] PROJECTION = {
        LOCATION,
        HOST,
        MAC_ADDRESS,
        DEVICE_TYPE,
        SERVICE_TYPE,
        FRIENDLY_NAME,
        PRESENTATION_URL,
        MANUFACTURER,
        MANUFACTURER_URL,
        MODEL_DESCRIPTION,
        MODEL_NAME,
        MODEL_NUMBER,
        MODEL_URL,
        SERIAL_NUMBER,
        UDN,
        UPC,
        X_DLNADOC,
        X_DLNACAP,
        ICONLIST,
        X_AV_PHYSICAL_UNIT_INFO,
        X_AV_SERVER_INFO,
        STANDARD_CDS,
        VIDEO_ROOT,
        MUSIC_ROOT,
        PHOTO_ROOT,
        VIDEO_AUTO_SYNC_CONTAINER,
        VIDEO_LIVE_TUNER_CONTAINER,
        X_WAKEUP_ON_LAN,
        MAX_BGMCOUNT,
        STANDARD_DMR,
        DEVICE_STATE,
        DEVICE_ERROR_CODE
    };

    public static final String MEDIA_SERVER = "MediaServer";
    public static final String MEDIA_RENDERER = "MediaRenderer";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

    /**
     * Control point types are bit flags (1, 2, 4) so they can be ORed, e.g. DMS_CP | DMR_CP = 3
     * starts both; 0 starts none.
     */
    public static final int NOT_START_ANY_CP = 0;
    public static final int DMS_CP = 1; // DLNA Media Server
    public static final int DMR_CP = 2; // DLNA Media Render
    public static final int GENERIC_DEVICE_CP = 4;

    /**
     * Integer indices for the four AV services; the matching ST_ strings below carry the service
     * type URN without a version suffix.
     */
    public static final int SERVICE_CONTENT_DIRECTORY = 0;
    public static final int SERVICE_CONNECTION_MANAGER = 1;
    public static final int SERVICE_AV_TRANSPORT = 2;
    public static final int SERVICE_RENDERING_CONTROL = 3;

    public static final String ST_SERVICE_CONTENT_DIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory";
    public static final String ST_SERVICE_CONNECTION_MANAGER = "urn:schemas-upnp-org:service:ConnectionManager";
    public static final String ST_SERVICE_AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport";
    public static final String ST_SERVICE_RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl";

    /**
     * Device state codes stored in the DEVICE_STATE column.
     */
    public static final int DEVICE_STATE_UNKNOWN = 0;
    public static final int DEVICE_STATE_ONLINE = 1;
    public static final int DEVICE_STATE_OFFLINE = 2;
    public static final int DEVICE_STATE_DISCONNECTED = 3;
    public static final int DEVICE_STATE_ERROR = 4;

    /**
     * NONE is -1 so that 0 can be a real error code (connect error).
     */
    public static final int DEVICE_ERROR_CODE_NONE = -1;
    public static final int DEVICE_ERROR_CODE_CONNECT_ERROR = 0;
    public static final int DEVICE_ERROR_CODE_CONNECT_TIMEOUT = 1;
    public static final int DEVICE_ERROR_CODE_NO_RESPONSE = 2;
    public static final int DEVICE_ERROR_CODE_UNSUPPORTED_DEVICE = 3;
    public static final int DEVICE_ERROR_CODE_UNSUPPORTED_CONTENT = 4;
    public static final int DEVICE_ERROR_CODE_FORBIDDEN = 5;
    public static final int DEVICE_ERROR_CODE_SERVER_ERROR = 6;

    /**
     * Bundle keys for Cursor.respond queries and replies; the static helpers at the end use the
     * search, sort and device capability keys.
     */
    public static final String RESPOND_CLEAR_CDS_CACHE_ALL = "ClearCdsCacheAll";
    public static final String RESPOND_CLEAR_CDS_CACHE_OTHERS = "ClearCdsCacheOthers";
    public static final String RESPOND_CLEAR_CDS_CACHE_UDN = "ClearCdsCacheUdn";
    public static final String RESPOND_SET_CDS_CACHE_EXPIRE_DAYS = "SetCdsCacheExpireDays";
    public static final String RESPOND_GET_SERVICE_STATE_VARIABLES = "GetServiceStateVariables";
    public static final String RESPOND_GET_SYSTEM_UPDATE_ID = "GetSystemUpdateID";
    public static final String RESPOND_GET_ACTIONS = "GetActions";
    public static final String RESPOND_GET_SERVICES = "GetServices";
    public static final String RESPOND_GET_SEARCH_CAPABILITIES = "GetSearchCapabilities";
    public static final String RESPOND_GET_SORT_CAPABILITIES = "GetSortCapabilities";
    public static final String RESPOND_GET_DEVICE_CAPABILITIES = "GetDeviceCapabilities";
    public static final String RESPOND_GET_PROTOCOL_INFO = "GetProtocolInfo";
    public static final String RESPOND_MSEARCH_TIMEOUT = "M-Search Timeout";
    public static final String RESPOND_MSEARCH_UDN = "M-Search with UDN";
    public static final String RESPOND_IOCTL_CONTROL_POINT = "Ioctl ControlPoint";
    public static final String RESPOND_IOCTL_GET_CONTROL_POINT_STATUS = "Ioctl GetControlPointStatus";

    /**
     * Distinct single bits, so start and stop requests cannot be confused when tested with a mask.
     */
    public static final int IOCTL_START_CONTROL_POINT = 0x4000;
    public static final int IOCTL_STOP_CONTROL_POINT = 0x8000;

    /**
     * Key whose value is either MASK_OFFLINE_DEVICE or UNMASK_OFFLINE_DEVICE; any other value
     * leaves the current mode unchanged.
     */
    public static final String DEVICE_LISTUP_MODE = "DEVICE_LISTUP_MODE";
    public static final String MASK_OFFLINE_DEVICE = "MASK_OFFLINE_DEVICE";
    public static final String UNMASK_OFFLINE_DEVICE = "UNMASK_OFFLINE_DEVICE";

    /**
     * Keys shared by intent extras and SharedPreferences; getParameters reads and writes both
     * under the same names.
     */
    public static final String CONTROL_POINT_TYPE = "control_point_type";
    public static final String XAV_CLIENT_INFO_AV = "xav_client_info_av";
    public static final String XAV_CLIENT_INFO_HN = "xav_client_info_hn";
    public static final String XAV_CLIENT_INFO_CN = "xav_client_info_cn";
    public static final String XAV_CLIENT_INFO_MN = "xav_client_info_mn";
    public static final String XAV_CLIENT_INFO_MV = "xav_client_info_mv";
    public static final String EVENT_PORT_DMS_CP = "event_port_dms_cp";
    public static final String EVENT_PORT_DMR_CP = "event_port_dmr_cp";
    public static final String SOAP_NUM = "soap_num";
    public static final String REFRESH_DEVICE_LIST = "refresh_device_list";

    public static final String INITIAL_MSEARCH_TIME = "initial_msearch_time";

    /**
     * Bundle key carrying the cursor row position in a respond query.
     */
    public static final String EXTRAS_CURSOR_POSITION = "cursorPosition";

    /**
     * Static, so onCreate, onStart and onDestroy are serialized across every instance of this
     * service, not just one.
     */
    private static final Object mLock = new Object();

    /**
     * Notification ID passed to startForeground through reflection.
     */
    private static final int NOTIFICATION_ID_FOREGROUND = 1;

    /**
     * true hides offline devices; sent to DlnaApi as the DEVICE_LISTUP_MODE property on start.
     */
    private boolean bMaskOfflineDevice = true;

    /**
     * Preferences file named after the class's simple name, opened in onCreate; getParameters
     * needs it set before the first onStart.
     */
    private SharedPreferences mPrefs;

    /**
     * Defaults used when neither an intent extra nor a stored preference supplies a value; the
     * control point default is 3, both DMS and DMR.
     */
    private static final int DEFAULT_CONTROL_POINT_TYPE = DMS_CP | DMR_CP;
    private static final String DEFAULT_XAV_CLIENT_INFO_AV = "5.0";
    private static final String DEFAULT_XAV_CLIENT_INFO_HN = null;
    private static final String DEFAULT_XAV_CLIENT_INFO_CN = "Sony Corporation";
    private static final String DEFAULT_XAV_CLIENT_INFO_MN = "Huey";
    private static final String DEFAULT_XAV_CLIENT_INFO_MV = "1.0";
    private static final String DEFAULT_NETWORK_INTERFACE = "tiwlan0";
    private static final int DEFAULT_EVENT_PORT_DMS_CP = 5000;
    private static final int DEFAULT_EVENT_PORT_DMR_CP = 5001;
    private static final int DEFAULT_SOAP_NUM = 8;
    private static final int DEFAULT_INITIAL_MSEARCH_TIME = 2;

    /**
     * Current configuration, initialized to the defaults and overwritten by getParameters before
     * DlnaApi is started.
     */
    private int controlPointType = DEFAULT_CONTROL_POINT_TYPE;
    private String av = DEFAULT_XAV_CLIENT_INFO_AV;
    private String hn = DEFAULT_XAV_CLIENT_INFO_HN;
    private String cn = DEFAULT_XAV_CLIENT_INFO_CN;
    private String mn = DEFAULT_XAV_CLIENT_INFO_MN;
    private String mv = DEFAULT_XAV_CLIENT_INFO_MV;
    private String ifNames = DEFAULT_NETWORK_INTERFACE;
    private int port_dms_cp = DEFAULT_EVENT_PORT_DMS_CP;
    private int port_dmr_cp = DEFAULT_EVENT_PORT_DMR_CP;
    private int soapNum = DEFAULT_SOAP_NUM;
    private int initialMsearchTime = DEFAULT_INITIAL_MSEARCH_TIME;

    /**
     * Process-wide DlnaApi instance obtained in onCreate; every binder call and both worker
     * threads go through it.
     */
    private DlnaApi mDlna;
    /**
     * Holds the registered GENA listeners; the GENA thread hands it to DlnaApi to deliver events.
     */
    private HueyGenaObserver mGenaObserver;
    private WifiManager.MulticastLock mMulticastLock;
    private WifiManager mWifiMgr;

    /**
     * Lazily creates the WifiManager and one multicast lock, then acquires only when not held and
     * releases only when held. Repeated calls with the same state are therefore no-ops, and the
     * lock's reference count never goes above one.
     */
    private void wifiLock(boolean state) {
        if(mWifiMgr == null) {
            mWifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        }

        // Created once and reused; if the Wi-Fi service is unavailable, both stay null and the
        // call does nothing.
        if(mMulticastLock == null && mWifiMgr != null) {
            mMulticastLock = mWifiMgr.createMulticastLock("UpnpServiceCp");
        }

        if(mMulticastLock != null) {
            if(state) {
                if(!mMulticastLock.isHeld()) {
                    mMulticastLock.acquire();
                }
            } else {
                if(mMulticastLock.isHeld()) {
                    mMulticastLock.release();
                }
            }
        }
    }

    /**
     * Binder handed to clients; methods run on binder threads and mostly delegate to mDlna. Struct
     * results are flattened with toByteArray, and a null from mDlna is passed back as null.
     */
    private final IUpnpServiceCp.Stub mBinder = new IUpnpServiceCp.Stub() {
        @Override
        public void setNwInterface(String ifNames) {
            mDlna.setNwInterface(ifNames);
        }

        @Override
        public void refreshDeviceList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override public void run() {
                    mDlna.refreshDeviceList(timeInSecond, searchTarget);
                }
            }.start();
        }

        @Override
        public void refreshDmsList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override public void run() {
                    mDlna.refreshDmsList(timeInSecond, searchTarget);
                }
            }.start();
        }

        @Override
        public void refreshDmrList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override public void run() {
                    mDlna.refreshDmrList(timeInSecond, searchTarget);
                }
            }.start();
        }

        @Override
        public void clearAndRefreshDeviceList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override public void run() {
                    mDlna.clearAndRefreshDeviceList(timeInSecond, searchTarget);
                }
            }.start();
        }

        @Override
        public void clearAndRefreshDmsList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override public void run() {
                    mDlna.clearAndRefreshDmsList(timeInSecond, searchTarget);
                }
            }.start();
        }

        @Override
        public void clearAndRefreshDmrList(final int timeInSecond, final String searchTarget) {
            new Thread() {
                @Override public void run() {
                    mDlna.clearAndRefreshDmrList(timeInSecond, searchTarget);
                }
            }.start();
        }

        // Error state is kept per device UDN inside DlnaApi.
        @Override
        public int getLastError(String udn) {
            return mDlna.getLastError(udn);
        }

        @Override
        public String getLastErrorMsg(String udn) {
            return mDlna.getLastErrorMsg(udn);
        }

        @Override
        public int setAVTransportURI(String udn, int nInstanceID, String currentURI, String currentURIMetaData) {
            return mDlna.setAVTransportURI(udn, nInstanceID, currentURI, currentURIMetaData);
        }

        @Override
        public int setNextAVTransportURI(String udn, int nInstanceID, String nextURI, String nextURIMetaData) {
            return mDlna.setNextAVTransportURI(udn, nInstanceID, nextURI, nextURIMetaData);
        }

        // A null MediaInfo, for instance when the action gets no answer, becomes a null byte array
        // rather than an empty one.
        @Override
        public byte[] getMediaInfo(String udn, int nInstanceID) {
            MediaInfo mi = mDlna.getMediaInfo(udn, nInstanceID);
            return (mi == null ? null : mi.toByteArray());
        }

        @Override
        public byte[] getTransportInfo(String udn, int nInstanceID) {
            TransportInfo ti = mDlna.getTransportInfo(udn, nInstanceID);
            return (ti == null ? null : ti.toByteArray());
        }

        @Override
        public byte[] getPositionInfo(String udn, int nInstanceID) {
            PositionInfo pi = mDlna.getPositionInfo(udn, nInstanceID);
            return (pi == null ? null : pi.toByteArray());
        }

        @Override
        public byte[] getDeviceCapabilities(String udn, int nInstanceID) {
            DmrDeviceCapabilities dc = mDlna.getDeviceCapabilities(udn, nInstanceID);
            return (dc == null ? null : dc.toByteArray());
        }

        @Override
        public byte[] getTransportSettings(String udn, int nInstanceID) {
            TransportSettings ts = mDlna.getTransportSettings(udn, nInstanceID);
            return (ts == null ? null : ts.toByteArray());
        }

        @Override
        public int stop(String udn, int nInstanceID) {
            return mDlna.stop(udn, nInstanceID);
        }

        @Override
        public int play(String udn, int nInstanceID, String speed) {
            return mDlna.play(udn, nInstanceID, speed);
        }

        @Override
        public int pause(String udn, int nInstanceID) {
            return mDlna.pause(udn, nInstanceID);
        }

        @Override
        public int seek(String udn, int nInstanceID, int seekUnit, String target) {
            return mDlna.seek(udn, nInstanceID, seekUnit, target);
        }

        @Override
        public int next(String udn, int nInstanceID) {
            return mDlna.next(udn, nInstanceID);
        }

        @Override
        public int previous(String udn, int nInstanceID) {
            return mDlna.previous(udn, nInstanceID);
        }

        @Override
        public int setPlayMode(String udn, int nInstanceID, String playMode) {
            return mDlna.setPlayMode(udn, nInstanceID, playMode);
        }

        // Returned array comes straight from DlnaApi with no conversion.
        @Override
        public String[] getCurrentTransportActions(String udn, int nInstanceID) {
            return mDlna.getCurrentTransportActions(udn, nInstanceID);
        }

        // The DMS, DMR and generic protocol info methods all call the same mDlna.getProtocolInfo,
        // so they return identical data for a given UDN.
        @Override
        public byte[] getDmsProtocolInfo(String udn) {
            ProtocolInfo pi = mDlna.getProtocolInfo(udn);
            return (pi == null ? null : pi.toByteArray());
        }

        @Override
        public byte[] getDmrProtocolInfo(String udn) {
            ProtocolInfo pi = mDlna.getProtocolInfo(udn);
            return (pi == null ? null : pi.toByteArray());
        }

        @Override
        public byte[] getProtocolInfo(String udn) {
            ProtocolInfo pi = mDlna.getProtocolInfo(udn);
            return (pi == null ? null : pi.toByteArray());
        }

        @Override
        public byte[] listPreset(String udn, int nInstanceID) {
            PresetNameList pn = mDlna.listPreset(udn, nInstanceID);
            return (pn == null ? null : pn.toByteArray());
        }

        @Override
        public int selectPreset(String udn, int nInstanceID, String presetName) {
            return mDlna.selectPreset(udn, nInstanceID, presetName);
        }

        @Override
        public int getVolume(String udn, int nInstanceID, String channel) {
            return mDlna.getVolume(udn, nInstanceID, channel);
        }

        @Override
        public int setVolume(String udn, int nInstanceID, String channel, int volume) {
            return mDlna.setVolume(udn, nInstanceID, channel, volume);
        }

        @Override
        public int getVolumeDB(String udn, int nInstanceID, String channel) {
            return mDlna.getVolumeDB(udn, nInstanceID, channel);
        }

        @Override
        public int setVolumeDB(String udn, int nInstanceID, String channel, int volume) {
            return mDlna.setVolumeDB(udn, nInstanceID, channel, volume);
        }

        @Override
        public int getMute(String udn, int nInstanceID, String channel) {
            return mDlna.getMute(udn, nInstanceID, channel);
        }

        @Override
        public int setMute(String udn, int nInstanceID, String presetName, boolean bMute) {
            return mDlna.setMute(udn, nInstanceID, presetName, bMute);
        }

        // Arguments and response arrays are passed unchanged to DlnaApi; the int result is
        // DlnaApi's status.
        @Override
        public int callSoapAction(String udn, String serviceType, String actionName, String[] arguments, String[] response) {
            return mDlna.callSoapAction(udn, serviceType, actionName, arguments, response);
        }

        // The returned key is what unsubscribe later takes.
        @Override
        public int subscribe(String udn, String serviceType) {
            return mDlna.subscribe(udn, serviceType);
        }

        @Override
        public int unsubscribe(int subscriptionKey) {
            return mDlna.unsubscribe(subscriptionKey);
        }

        // Listeners live in mGenaObserver; the GENA thread delivers events to them only while the
        // service is running.
        @Override
        public void registerGenaListener(IHueyGenaEventListener listener) {
            mGenaObserver.registerListener(listener);
        }

        @Override
        public void unregisterGenaListener(IHueyGenaEventListener listener) {
            mGenaObserver.unregisterListener(listener);
        }

        // Lets clients drop or retake the multicast lock that onCreate acquired; see wifiLock for
        // the idempotent behavior.
        @Override
        public void setWifiMulticastLock(boolean lockState) {
            wifiLock(lockState);
        }

        // Same path onStart uses to send DEVICE_LISTUP_MODE.
        @Override
        public int setProperty(String name, String value) {
            return mDlna.setProperty(name, value);
        }
    };

    /**
     * Shared by the lifecycle methods and both worker loops: set true in the first onStart, false
     * in onDestroy or when the update thread is interrupted.
     */
    private boolean mRunning;
    /**
     * Created in onStart and joined and nulled in onDestroy.
     */
    private Thread mUpdateDeviceThread;
    private Thread mGenaThread;

    /**
     * Polls DlnaApi for device list updates. Each pass sleeps sleepPeriod × 100 ms, so with
     * sleepPeriod 1 it is about 100 ms; setting it to 10 gives about one second while still
     * checking mRunning every 100 ms.
     */
    private Runnable mUpdateDeviceTask = new Runnable() {
        @Override
        public void run() {
            Log.v ("UpnpServiceCp", "run");

            while(mRunning) {
                final int sleepPeriod = 1;
                for(int i = 0; mRunning && (i < sleepPeriod); i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        mRunning = false;
                        break;
                    }
                }
                mDlna.updateDeviceList();
            }
        }
    };

    /**
     * The same binder is returned for every bind intent.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Runs under the shared lock. It goes foreground and takes the multicast lock first, then gets
     * the DlnaApi singleton, creates the observer, points DlnaApi at the database directory and
     * opens preferences.
     */
    @Override
    public final void onCreate() {
        synchronized (mLock) {
            Log.v ("UpnpServiceCp", "onCreate");

            mRunning = false;

            setServiceForeground(true);

            wifiLock(true);

            mDlna = DlnaApi.getInstance();
            mGenaObserver = new HueyGenaObserver();

            // Asks for the path of a database named "_" only to take its parent, the app's
            // database directory, without creating a file.
            String dbPath = getDatabasePath("_").getParent();
            mDlna.setDbDir(dbPath);

            mPrefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);
        }
    }

    /**
     * Reads every setting from preferences, passing the current field value as the default, so a
     * key never stored keeps its built-in default.
     */
    private void getParameters() {
        bMaskOfflineDevice = mPrefs.getBoolean(DEVICE_LISTUP_MODE, bMaskOfflineDevice);
        controlPointType = mPrefs.getInt(CONTROL_POINT_TYPE, controlPointType);
        ifNames = mPrefs.getString(NETWORK_INTERFACE, ifNames);
        av = mPrefs.getString(XAV_CLIENT_INFO_AV, av);
        hn = mPrefs.getString(XAV_CLIENT_INFO_HN, hn);
        cn = mPrefs.getString(XAV_CLIENT_INFO_CN, cn);
        mn = mPrefs.getString(XAV_CLIENT_INFO_MN, mn);
        mv = mPrefs.getString(XAV_CLIENT_INFO_MV, mv);
        port_dms_cp = mPrefs.getInt(EVENT_PORT_DMS_CP, port_dms_cp);
        port_dmr_cp = mPrefs.getInt(EVENT_PORT_DMR_CP, port_dmr_cp);
        soapNum = mPrefs.getInt(SOAP_NUM, soapNum);
        initialMsearchTime = mPrefs.getInt(INITIAL_MSEARCH_TIME, initialMsearchTime);
    }

    /**
     * With a null intent, settings come only from stored preferences. With an intent that has
     * extras, each supplied extra overrides the field and is saved, and settings not supplied keep
     * their current values without reading preferences. An intent with no extras changes nothing.
     */
    private void getParameters(Intent intent) {
        if (intent == null) {
            getParameters();
        }
        else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                SharedPreferences.Editor editor = mPrefs.edit();

                String str = extras.getString(DEVICE_LISTUP_MODE);
                if(str != null) {
                    if(str.contentEquals(MASK_OFFLINE_DEVICE)) {
                        bMaskOfflineDevice = true;
                    } else if(str.contentEquals(UNMASK_OFFLINE_DEVICE)) {
                        bMaskOfflineDevice = false;
                    }
                }
                // Written even when the extra is absent, so the stored mode always matches the
                // field after this call.
                editor.putBoolean(DEVICE_LISTUP_MODE, bMaskOfflineDevice);

                // A missing CONTROL_POINT_TYPE extra reads as -1; only a negative value keeps the
                // current type.
                int val = extras.getInt(CONTROL_POINT_TYPE, -1);
                if(val >= 0) {
                    controlPointType = val;
                    editor.putInt(CONTROL_POINT_TYPE, controlPointType);
                }

                str = extras.getString(NETWORK_INTERFACE);
                if (str != null) {
                    ifNames = str;
                    editor.putString(NETWORK_INTERFACE, ifNames);
                }
                str = extras.getString(XAV_CLIENT_INFO_AV);
                if (str != null) {
                    av = str;
                    editor.putString(XAV_CLIENT_INFO_AV, av);
                }
                str = extras.getString(XAV_CLIENT_INFO_HN);
                if (str != null) {
                    hn = str;
                    editor.putString(XAV_CLIENT_INFO_HN, hn);
                }
                str = extras.getString(XAV_CLIENT_INFO_CN);
                if (str != null) {
                    cn = str;
                    editor.putString(XAV_CLIENT_INFO_CN, cn);
                }
                str = extras.getString(XAV_CLIENT_INFO_MN);
                if (str != null) {
                    mn = str;
                    editor.putString(XAV_CLIENT_INFO_MN, mn);
                }
                str = extras.getString(XAV_CLIENT_INFO_MV);
                if (str != null) {
                    mv = str;
                    editor.putString(XAV_CLIENT_INFO_MV, mv);
                }
                // Bundle.getInt returns 0 when the key is missing, and only positive values are
                // taken; e.g. no EVENT_PORT_DMS_CP extra gives 0, so the port stays 5000. The same
                // holds for the DMR port, SOAP count and M-Search time below.
                val = extras.getInt(EVENT_PORT_DMS_CP);
                if(val > 0) {
                    port_dms_cp = val;
                    editor.putInt(EVENT_PORT_DMS_CP, port_dms_cp);
                }
                val = extras.getInt(EVENT_PORT_DMR_CP);
                if(val > 0) {
                    port_dmr_cp = val;
                    editor.putInt(EVENT_PORT_DMR_CP, port_dmr_cp);
                }
                val = extras.getInt(SOAP_NUM);
                if(val > 0) {
                    soapNum = val;
                    editor.putInt(SOAP_NUM, soapNum);
                }
                val = extras.getInt(INITIAL_MSEARCH_TIME);
                if(val > 0) {
                    initialMsearchTime = val;
                    editor.putInt(INITIAL_MSEARCH_TIME, initialMsearchTime);
                }
                // commit writes synchronously, so the saved values are on disk before DlnaApi is
                // configured.
                editor.commit();
            }
        }
    }

    /**
     * Only the first start, while mRunning is false, configures and starts the control point;
     * later starts just log a REFRESH_DEVICE_LIST extra and change nothing.
     */
    @Override
    public final void onStart(Intent intent, int startId) {
        synchronized (mLock) {
            Log.v ("UpnpServiceCp", "onStart");

            if (mRunning == false) {
                getParameters(intent);

                // Set before the worker threads are created, because both loops exit as soon as
                // they see it false.
                mRunning = true;

                // The boolean mode is sent as one of the two string values the mode property
                // accepts.
                mDlna.setProperty(DEVICE_LISTUP_MODE, (bMaskOfflineDevice ? MASK_OFFLINE_DEVICE : UNMASK_OFFLINE_DEVICE) );
                // Client info, interface, SOAP count and event ports are all set before start,
                // which is when DlnaApi uses the control point type bit mask.
                mDlna.setXAvClientInfo(av, hn, cn, mn, mv);
                mDlna.setNwInterface(ifNames);
                mDlna.setSoapNum(soapNum);
                mDlna.setEventPort(port_dms_cp, port_dmr_cp);

                // e.g. controlPointType 3 starts both the DMS and DMR control points; 0 starts
                // neither.
                mDlna.start(controlPointType);
                // notification for all
                DmsCursor.notifyDeviceListChanged(0, null, null, null, null, null);

                // start update device thread
                mUpdateDeviceThread = new Thread(null, mUpdateDeviceTask, "UpdateDeviceService");
                mUpdateDeviceThread.start();

                // The GENA thread keeps pulling events into mGenaObserver until mRunning turns
                // false.
                mGenaThread = new Thread(null, mGenaTask, "GenaService");
                mGenaThread.start();
            }
            else {
                // Reached on any start after the first; the intent is read without a null check
                // here.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String sec = extras.getString(REFRESH_DEVICE_LIST);
                    if (sec != null) {
                        Log.e ("UpnpServiceCp", "NEVERREACHED: RefreshDeviceList(" + Integer.valueOf(sec) + ")");
                    }
                }
            }
        }
    }

    /**
     * Clears the flag and stops DlnaApi, then interrupts and joins both worker threads, and only
     * then drops foreground state and the multicast lock. Joining while holding mLock blocks other
     * lifecycle calls until both loops exit.
     */
    @Override
    public final void onDestroy() {
        synchronized (mLock) {
            Log.v ("UpnpServiceCp", "onDestroy...");

            mRunning = false;

            mDlna.stop();

            if(mUpdateDeviceThread != null && mUpdateDeviceThread.isAlive()) {
                // The interrupt wakes the update thread from its sleep, which also sets mRunning
                // false.
                mUpdateDeviceThread.interrupt();
                try {
                    mUpdateDeviceThread.join();
                } catch (InterruptedException e) {
                }
            }
            mUpdateDeviceThread = null;

            if(mGenaThread != null && mGenaThread.isAlive()) {
                // This loop has no sleep; it ends when dlnaNotifyGenaEvents returns and the loop
                // sees mRunning false.
                mGenaThread.interrupt();
                try {
                    mGenaThread.join();
                } catch (InterruptedException e) {
                }
            }
            mGenaThread = null;

            setServiceForeground(false);

            wifiLock(false);

            super.onDestroy();
            Log.v ("UpnpServiceCp", "onDestroy...done");
        }
    }

    /**
     * Resolved once by reflection in the static block; each is null when the Service class lacks
     * that method, and callers fall back accordingly.
     */
    private static Method mSetForeground;
    private static Method mStartForeground;
    private static Method mStopForeground;

    static {
        try {
            mStartForeground = Service.class.getMethod("startForeground", new Class[] {
                    int.class, Notification.class
            });
            mStopForeground = Service.class.getMethod("stopForeground", new Class[] {
                    boolean.class
            });
        } catch (NoSuchMethodException e) {
            // If either method is missing, both are nulled so start and stop are only ever used as
            // a pair.
            mStartForeground = mStopForeground = null;
        }
        try {
            mSetForeground = Service.class.getMethod("setForeground", new Class[] {
                    boolean.class
            });
        } catch (NoSuchMethodException e) {
            mSetForeground = null;
        }
    }

    /**
     * Repeatedly hands the observer to DlnaApi to dispatch pending GENA events; the pace is set
     * entirely by how long dlnaNotifyGenaEvents takes per call.
     */
    private Runnable mGenaTask = new Runnable() {
        @Override
        public void run() {
            while(mRunning == true) {
                mDlna.dlnaNotifyGenaEvents(mGenaObserver);
            }
        }
    };

    /**
     * Uses startForeground/stopForeground when both were found, otherwise setForeground; any
     * reflection or invocation exception is swallowed, leaving the service in its current state.
     */
    private void setServiceForeground(boolean isForeground) {
        if(isForeground == true) {
            // Prefer startForeground when available, otherwise fall back to setForeground.
            if (mStartForeground != null) {
                try {
                    @SuppressWarnings("deprecation")
                    Notification notification = new Notification();
                    mStartForeground.invoke(this, NOTIFICATION_ID_FOREGROUND, notification);
                } catch (Exception e) {
                }
            }
            else if (mSetForeground != null) {
                try {
                    mSetForeground.invoke(this, Boolean.TRUE);
                } catch (Exception e) {
                }
            }
        }
        else {
            // Prefer stopForeground when available, otherwise fall back to setForeground.
            if (mStopForeground != null) {
                try {
                    // true also removes the notification posted by startForeground.
                    mStopForeground.invoke(this, Boolean.TRUE);
                } catch (Exception e) {
                }
            } else if (mSetForeground != null) {
                try {
                    mSetForeground.invoke(this, Boolean.FALSE);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sends the cursor's current row position and a key with a null value through Cursor.respond,
     * then reads a string array back under the same key. The result is null when the reply bundle
     * lacks that key, so the cursor must sit on the device's row first.
     */
    public static String[] getSearchCapabilities(Cursor c) {
        Bundle oQuery = new Bundle();
        oQuery.putInt(EXTRAS_CURSOR_POSITION, c.getPosition());
        oQuery.putString(RESPOND_GET_SEARCH_CAPABILITIES, null);
        Bundle oRespond = c.respond(oQuery);
        return oRespond.getStringArray(RESPOND_GET_SEARCH_CAPABILITIES);
    }

    /**
     * Same query pattern as getSearchCapabilities, for the sort capabilities key.
     */
    public static String[] getSortCapabilities(Cursor c) {
        Bundle oQuery = new Bundle();
        oQuery.putInt(EXTRAS_CURSOR_POSITION, c.getPosition());
        oQuery.putString(RESPOND_GET_SORT_CAPABILITIES, null);
        Bundle oRespond = c.respond(oQuery);
        return oRespond.getStringArray(RESPOND_GET_SORT_CAPABILITIES);
    }

    /**
     * Same query pattern for the device capabilities key; this is the cursor-based counterpart of
     * the binder's byte-array getDeviceCapabilities.
     */
    public static String[] getDeviceCapabilities(Cursor c) {
        Bundle oQuery = new Bundle();
        oQuery.putInt(EXTRAS_CURSOR_POSITION, c.getPosition());
        oQuery.putString(RESPOND_GET_DEVICE_CAPABILITIES, null);
        Bundle oRespond = c.respond(oQuery);
        return oRespond.getStringArray(RESPOND_GET_DEVICE_CAPABILITIES);
    }

}
