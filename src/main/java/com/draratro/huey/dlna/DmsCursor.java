/*
 * Presents discovered UPnP devices (media servers, renderers and others) as rows of an Android
 * cursor. notifyDeviceListChanged replaces a shared static device list, wakes threads waiting in a
 * search and notifies UpnpServiceCp.CONTENT_URI. Each new cursor copies a filtered snapshot of
 * that list, holding light metadata, and fetches full metadata through DlnaApi only when a column
 * outside that light set is read. respond routes keyed Bundle requests to cache clearing,
 * per-device queries and searches, and fillWindow copies rows into a CursorWindow. A cursor must
 * be constructed before any list is accepted, because the constructor sets the shared context.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.CharArrayBuffer;
import android.database.CursorWindow;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class DmsCursor extends AbstractCursor {
    /**
     * Column positions, which must match the order of myColumns; getColumnCount is derived from
     * the last one, so adding a column means adding its name to myColumns and moving that
     * derivation to the new last index.
     */
    private static final int IDX_ID                          = 0;
    private static final int IDX_LOCATION                    = 1;
    private static final int IDX_HOST                        = 2;
    private static final int IDX_MAC_ADDRESS                 = 3;
    private static final int IDX_DEVICE_TYPE                 = 4;
    private static final int IDX_SERVICE_TYPE                = 5;
    private static final int IDX_FRIENDLY_NAME               = 6;
    private static final int IDX_PRESENTATION_URL            = 7;
    private static final int IDX_MANUFACTURER                = 8;
    private static final int IDX_MANUFACTURER_URL            = 9;
    private static final int IDX_MODEL_DESCRIPTION           = 10;
    private static final int IDX_MODEL_NAME                  = 11;
    private static final int IDX_MODEL_NUMBER                = 12;
    private static final int IDX_MODEL_URL                   = 13;
    private static final int IDX_SERIAL_NUMBER               = 14;
    private static final int IDX_UDN                         = 15;
    private static final int IDX_UPC                         = 16;
    private static final int IDX_X_DLNADOC                   = 17;
    private static final int IDX_X_DLNACAP                   = 18;
    private static final int IDX_ICONLIST                    = 19;
    private static final int IDX_X_AV_PHYSICAL_UNIT_INFO     = 20;
    private static final int IDX_X_AV_SERVER_INFO            = 21;
    private static final int IDX_STANDARD_CDS                = 22;
    private static final int IDX_VIDEO_ROOT                  = 23;
    private static final int IDX_MUSIC_ROOT                  = 24;
    private static final int IDX_PHOTO_ROOT                  = 25;
    private static final int IDX_VIDEO_AUTO_SYNC_CONTAINER   = 26;
    private static final int IDX_VIDEO_LIVE_TUNER_CONTAINER  = 27;
    private static final int IDX_X_WAKEUP_ON_LAN             = 28;
    private static final int IDX_MAX_BGMCOUNT                = 29;
    private static final int IDX_STANDARD_DMR                = 30;
    private static final int IDX_DEVICE_STATE                = 31;
    private static final int IDX_DEVICE_ERROR_CODE           = 32;

    /**
     * Column names in IDX order; getColumnIndex searches them case-insensitively and
     * getColumnNames hands out this array itself.
     */
    private static final String myColumns[] = {
        new String("_id"), // see Note
        new String(UpnpServiceCp.LOCATION),
        new String(UpnpServiceCp.HOST),
        new String(UpnpServiceCp.MAC_ADDRESS),
        new String(UpnpServiceCp.DEVICE_TYPE),
        new String(UpnpServiceCp.SERVICE_TYPE),
        new String(UpnpServiceCp.FRIENDLY_NAME),
        new String(UpnpServiceCp.PRESENTATION_URL),
        new String(UpnpServiceCp.MANUFACTURER),
        new String(UpnpServiceCp.MANUFACTURER_URL),
        new String(UpnpServiceCp.MODEL_DESCRIPTION),
        new String(UpnpServiceCp.MODEL_NAME),
        new String(UpnpServiceCp.MODEL_NUMBER),
        new String(UpnpServiceCp.MODEL_URL),
        new String(UpnpServiceCp.SERIAL_NUMBER),
        new String(UpnpServiceCp.UDN),
        new String(UpnpServiceCp.UPC),
        new String(UpnpServiceCp.X_DLNADOC),
        new String(UpnpServiceCp.X_DLNACAP),
        new String(UpnpServiceCp.ICONLIST),
        new String(UpnpServiceCp.X_AV_PHYSICAL_UNIT_INFO),
        new String(UpnpServiceCp.X_AV_SERVER_INFO),
        new String(UpnpServiceCp.STANDARD_CDS),
        new String(UpnpServiceCp.VIDEO_ROOT),
        new String(UpnpServiceCp.MUSIC_ROOT),
        new String(UpnpServiceCp.PHOTO_ROOT),
        new String(UpnpServiceCp.VIDEO_AUTO_SYNC_CONTAINER),
        new String(UpnpServiceCp.VIDEO_LIVE_TUNER_CONTAINER),
        new String(UpnpServiceCp.X_WAKEUP_ON_LAN),
        new String(UpnpServiceCp.MAX_BGMCOUNT),
        new String(UpnpServiceCp.STANDARD_DMR),
        new String(UpnpServiceCp.DEVICE_STATE),
        new String(UpnpServiceCp.DEVICE_ERROR_CODE)
        // Note: the _id column is mandatory; its value is the cursor position.
    };
    /**
     * Milliseconds a UDN search keeps waiting; static, so a change through respond applies to
     * later searches on every cursor.
     */
    private static int mMsearchTimeout = 10000;

    /**
     * Passed as the first argument of each refreshDmsList, refreshDmrList or refreshDeviceList
     * call.
     */
    private static final int MSEARCH_MX_TIME = 2;

    /**
     * Device kinds, set from the UPnP device type string for each row and from the selection for
     * each cursor; GENERIC in a cursor means no filtering.
     */
    private static final int DEVICE_TYPE_GENERIC = 0;
    private static final int DEVICE_TYPE_DMS = 1;
    private static final int DEVICE_TYPE_DMR = 2;

    /**
     * Modes for cdsCacheClear, deciding in checkCacheDbName which cached database files are
     * deleted.
     */
    private static final int CDS_CACHE_CLEAR_ALL    = 0;
    private static final int CDS_CACHE_CLEAR_OTHERS = 1;
    private static final int CDS_CACHE_CLEAR_UDN    = 2;

    private static final String TAG = "Huey";

    /**
     * Used only to wake threads in searchDeviceWithSpecificUDN when a new list arrives; it is
     * taken inside sLock in notifyDeviceListChanged, and the search loop never holds sLock while
     * holding it.
     */
    private static final Lock sDeviceLock = new ReentrantLock();
    private static final Condition sDeviceFound = sDeviceLock.newCondition();

    /**
     * Shared list replaced by notifyDeviceListChanged and read by constructors and isDeviceFound;
     * guarded by sLock, which also guards s_context and the metadata of every cursor's rows.
     */
    private static ArrayList<Device> s_deviceList = new ArrayList<Device>();
    private static Object sLock = new Object();

    /**
     * Set by every constructor; while it is null, notifyDeviceListChanged drops incoming lists and
     * returns 0.
     */
    private static Context s_context = null;
    private DlnaApi mDlna;
    private int mDeviceType;
    /**
     * This cursor's own snapshot of matching devices; row N of the cursor is element N, and close
     * empties it.
     */
    private ArrayList<Device> mDeviceList = new ArrayList<Device>();

    /**
     * One row: deviceType is one of the DEVICE_TYPE values, deviceMetadata starts in tiny mode in
     * a cursor snapshot and is swapped for full metadata on demand.
     */
    static class Device {
        DeviceMetadata deviceMetadata;
        Bundle bundle;
        int deviceType;
    }

    /**
     * Replaces the whole shared list with cnt devices built from parallel arrays, which must each
     * hold at least cnt entries, then wakes searchers and notifies observers; returns the new
     * size, or 0 without any change when no cursor has set the context yet.
     */
    public static int notifyDeviceListChanged(int cnt, String[] udnList, String[] fnList,
                                              String[] deviceTypeList,
                                              int[] deviceState, int[] deviceError) {
        synchronized (sLock) {
            if (s_context == null) {
                return 0;
            }
            int listsize = s_deviceList.size();
            // Old entries have their references cleared before the list is emptied, so cursors
            // that copied from them are unaffected since they hold their own copies.
            for (int idx = 0; idx < listsize; idx++) {
                Device p = s_deviceList.get(idx);
                p.deviceMetadata = null;
                p.bundle = null;
            }
            s_deviceList.clear();
            for (int idx = 0; idx < cnt; idx++) {
                Device dev = new Device();
                String deviceType = deviceTypeList[idx];
                // MediaServer is tested first, so a type string containing both words becomes DMS;
                // for example urn:schemas-upnp-org:device:MediaServer:1 gives DEVICE_TYPE_DMS and
                // anything matching neither word gives GENERIC.
                if (deviceType.matches(".*MediaServer.*")) {
                    dev.deviceType = DEVICE_TYPE_DMS;
                } else if (deviceType.matches(".*MediaRenderer.*")) {
                    dev.deviceType = DEVICE_TYPE_DMR;
                } else {
                    dev.deviceType = DEVICE_TYPE_GENERIC;
                }
                dev.deviceMetadata = new DeviceMetadata();
                dev.deviceMetadata.setUdn(new String(udnList[idx]));
                dev.deviceMetadata.setFriendlyName(new String(fnList[idx]));
                dev.deviceMetadata.setDeviceState(deviceState[idx]);
                dev.deviceMetadata.setDeviceErrorCode(deviceError[idx]);
                s_deviceList.add(dev);
                // The caller's array slots are cleared after being copied, so callers must not
                // reuse those arrays expecting their contents to remain.
                udnList[idx] = null;
                fnList[idx] = null;
                deviceTypeList[idx] = null;
            }
            // Signalling under sDeviceLock is required by Condition; it wakes every search waiting
            // in searchDeviceWithSpecificUDN so each can recheck the new list at once instead of
            // after its 500 ms wait.
            sDeviceLock.lock();
            sDeviceFound.signalAll();
            sDeviceLock.unlock();
            // Tells observers of the content URI to requery, which builds fresh cursors with new
            // snapshots; existing cursors keep their old rows.
            s_context.getContentResolver().notifyChange(UpnpServiceCp.CONTENT_URI, null);
            return s_deviceList.size();
        }
    }

    /**
     * A selection containing MediaServer limits the snapshot to DMS rows, one containing
     * MediaRenderer limits it to DMR rows, and null or any other text keeps every device.
     */
    public DmsCursor(Context context, String selection) {
        s_context = context;
        mDeviceType = DEVICE_TYPE_GENERIC;
        if (selection != null) {
            if (selection.matches(new String(".*MediaServer.*"))) {
                mDeviceType = DEVICE_TYPE_DMS;
            } else if (selection.matches(new String(".*MediaRenderer.*"))) {
                mDeviceType = DEVICE_TYPE_DMR;
            }
        }
        mDlna = DlnaApi.getInstance();
        synchronized(sLock) {
            int listsize = s_deviceList.size();
            for (int idx = 0; idx < listsize; idx++) {
                if (mDeviceType != DEVICE_TYPE_GENERIC &&
                    s_deviceList.get(idx).deviceType != mDeviceType) {
                    continue;
                }
                // Each row gets its own copy of the metadata marked as tiny, so later
                // full-metadata fetches replace only this cursor's copy and not the shared list.
                Device dev = new Device();
                dev.deviceType = s_deviceList.get(idx).deviceType;
                dev.deviceMetadata = new DeviceMetadata(s_deviceList.get(idx).deviceMetadata);
                dev.deviceMetadata.setBTinyMode(true);
                mDeviceList.add(dev);
            }
            // Starts before the first row, as AbstractCursor expects, so the first moveToNext
            // lands on row 0.
            mPos = -1;
            return;
        }
    }

    /**
     * Returns the row at mPos, or null when mPos is -1 or past the end because the index exception
     * is swallowed; callers hold sLock since getDM_NoLock can replace a row's metadata.
     */
    private Device getCurrentDevice_NoLock() {
        Device retDev = null;
        try {
            retDev = mDeviceList.get(mPos);
        } catch(IndexOutOfBoundsException e) {
        }
        return retDev;
    }

    /**
     * Releases this cursor's rows after the base close; getCount then returns 0.
     */
    @Override
    public void close() {
        super.close();
        int listsize = mDeviceList.size();
        for (int idx = 0; idx < listsize; idx++) {
            Device p = mDeviceList.get(idx);
            p.deviceMetadata = null;
            p.bundle = null;
        }
        mDeviceList.clear();
    }

    @Override
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
    }

    @Override
    public void deactivate() {
        Log.v(TAG, "DmsCursor.deactivate");
    }

    /**
     * Only the icon list column has a blob; reading it can fetch full metadata through
     * getDM_NoLock, and any other column or a missing list gives null.
     */
    @Override
    public byte[] getBlob(int columnIndex) {
        if (IDX_ICONLIST == columnIndex) {
            synchronized(sLock) {
                DeviceMetadata dm = getDM_NoLock();
                if ((dm != null) && (dm.getIconList() != null)) {
                    return dm.getIconList().toByteArray();
                }
            }
        }
        return null;
    }

    /**
     * 32 plus 1, so 33 columns, matching the length of myColumns.
     */
    @Override
    public int getColumnCount() {
        return IDX_DEVICE_ERROR_CODE + 1;
    }

    /**
     * An alias from DmsProvider.COLUMNAME_MAP is translated first, then the name is matched
     * ignoring case; an unknown name logs a warning and gives -1.
     */
    @Override
    public int getColumnIndex(String columnName) {
        String mappedName = DmsProvider.COLUMNAME_MAP.get(columnName);
        if (mappedName != null) {
            columnName = mappedName;
        }
        for (int idx = 0; idx < myColumns.length; idx++) {
            if (columnName.equalsIgnoreCase(myColumns[idx])) {
                return idx;
            }
        }
        Log.w(TAG, "Unknown columnName: " + columnName);
        return -1;
    }

    /**
     * Delegates to getColumnIndex and turns its -1 into an IllegalArgumentException with no
     * message.
     */
    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        int idx;
        String mappedName = DmsProvider.COLUMNAME_MAP.get(columnName);
        if (mappedName != null) {
            columnName = mappedName;
        }
        if ((idx = getColumnIndex(columnName)) == -1) {
            throw new IllegalArgumentException();
        }
        return idx;
    }

    @Override
    public String getColumnName(int columnIndex) {
        String retStr = null;
        // Indexes at or past the column count log an error and give null.
        if (columnIndex < myColumns.length) {
            retStr = myColumns[columnIndex];
        } else {
            Log.e(TAG, "getColumnName: Out of index: " + columnIndex);
        }
        return retStr;
    }

    @Override
    public String[] getColumnNames() {
        // Returns the shared static array, so callers must not write into it or every cursor's
        // names change.
        return myColumns;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public double getDouble(int columnIndex) {
        return 0.0;
    }

    /**
     * Returns the current row's stored bundle after writing the device's last error number and
     * message into that same bundle; with no DlnaApi, no current row or no stored bundle it
     * returns Bundle.EMPTY.
     */
    @Override
    public Bundle getExtras() {
        Bundle retBundle = null;
        if (mDlna == null) {
            return Bundle.EMPTY;
        }
        synchronized(sLock) {
            Device dev = getCurrentDevice_NoLock();
            if (dev != null) {
                retBundle = dev.bundle;
            }
            if (retBundle != null) {
                String udn = dev.deviceMetadata.getUdn();
                retBundle.putInt("ErrorNo", mDlna.getLastError(udn));
                retBundle.putString("ErrorMsg",
                                    new String(mDlna.getLastErrorMsg(udn)));
            }
        }
        return (retBundle == null) ? Bundle.EMPTY : retBundle;
    }

    @Override
    public float getFloat(int columnIndex) {
        return (float) 0.0;
    }

    /**
     * Only the state and error code columns give a value, read from the light metadata without any
     * fetch; every other column, and a position with no row, gives 0.
     */
    @Override
    public int getInt(int columnIndex) {
        int retVal = 0;
        synchronized(sLock) {
            if (IDX_DEVICE_STATE == columnIndex ||
                IDX_DEVICE_ERROR_CODE == columnIndex) {
                Device dev = getCurrentDevice_NoLock();
                DeviceMetadata dm = (dev != null) ? dev.deviceMetadata : null;
                if (dm == null) {
                    Log.w(TAG, "getInt: dm==null)");
                    return 0;
                }
                switch(columnIndex) {
                case IDX_DEVICE_STATE:
                    retVal = dm.getDeviceState();
                    break;
                case IDX_DEVICE_ERROR_CODE:
                    retVal = dm.getDeviceErrorCode();
                    break;
                }
            }
        }
        return retVal;
      }

    /**
     * Widens getInt, so the same two columns are the only ones with nonzero values.
     */
    @Override
    public long getLong(int columnIndex) {
        return (long) getInt(columnIndex);
    }

    @Override
    public short getShort(int columnIndex) {
        return (short) 0;
    }

    /**
     * The four light columns are served from the metadata copied at construction; any other column
     * goes through getDM_NoLock, which may fetch full metadata through DlnaApi on the first such
     * read of a row. With no current row the result is an empty string; the icon list column and
     * unknown indexes give null.
     */
    @Override
    public String getString(int columnIndex) {
        String retStr = null;
        synchronized(sLock) {
            // These columns are available without fetching the full metadata
            if (IDX_FRIENDLY_NAME == columnIndex || IDX_UDN == columnIndex ||
                IDX_DEVICE_STATE == columnIndex || IDX_DEVICE_ERROR_CODE == columnIndex) {
                Device dev = getCurrentDevice_NoLock();
                DeviceMetadata dm = (dev != null) ? dev.deviceMetadata : null;
                if (dm == null) {
                    Log.w(TAG, "getString: dm==null)");
                    return new String("");
                }
                switch(columnIndex) {
                case IDX_FRIENDLY_NAME:
                    retStr = new String(dm.getFriendlyName());
                    break;
                case IDX_UDN:
                    retStr = new String(dm.getUdn());
                    break;
                case IDX_DEVICE_STATE:
                    retStr = Integer.toString(dm.getDeviceState());
                    break;
                case IDX_DEVICE_ERROR_CODE:
                    retStr = Integer.toString(dm.getDeviceErrorCode());
                    break;
                }
                return retStr;
            }
            // Reached only for columns outside the light set, so the first such read on a row pays
            // the cost of the full-metadata fetch and later reads reuse it.
            DeviceMetadata dm = getDM_NoLock();
            if (dm == null) {
                Log.w(TAG, "getString: dm==null)");
                return new String("");
            }
            switch(columnIndex) {
            // The _id value is the cursor position as text, so row 3 reports "3".
            case IDX_ID:
                retStr = new String(String.valueOf(mPos));
                break;
            case IDX_LOCATION:
                retStr = new String(dm.getLocation());
                break;
            case IDX_HOST:
                retStr = new String(dm.getHost());
                break;
            case IDX_MAC_ADDRESS:
                retStr = new String(dm.getMacAddress());
                break;
            case IDX_DEVICE_TYPE:
                retStr = new String(dm.getDeviceType());
                break;
            case IDX_SERVICE_TYPE:
                retStr = new String(dm.getServiceType());
                break;
            case IDX_FRIENDLY_NAME:
                retStr = new String(dm.getFriendlyName());
                break;
            case IDX_PRESENTATION_URL:
                retStr = new String(dm.getPresentationUrl());
                break;
            case IDX_MANUFACTURER:
                retStr = new String(dm.getManufacturer());
                break;
            case IDX_MANUFACTURER_URL:
                retStr = new String(dm.getManufacturerUrl());
                break;
            case IDX_MODEL_DESCRIPTION:
                retStr = new String(dm.getModelDescription());
                break;
            case IDX_MODEL_NAME:
                retStr = new String(dm.getModelName());
                break;
            case IDX_MODEL_NUMBER:
                retStr = new String(dm.getModelNumber());
                break;
            case IDX_MODEL_URL:
                retStr = new String(dm.getModelUrl());
                break;
            case IDX_SERIAL_NUMBER:
                retStr = new String(dm.getSerialNumber());
                break;
            case IDX_UDN:
                retStr = new String(dm.getUdn());
                break;
            case IDX_UPC:
                retStr = new String(dm.getUpc());
                break;
            case IDX_X_DLNADOC:
                retStr = new String(dm.getXDlnaDoc());
                break;
            case IDX_X_DLNACAP:
                retStr = new String(dm.getXDlnaCap());
                break;
            // The icon list is binary and is served by getBlob, which fillWindow uses for this
            // column.
            case IDX_ICONLIST:
                Log.e(TAG, "getString: invalid index: " + columnIndex);
                break;
            case IDX_X_AV_PHYSICAL_UNIT_INFO:
                retStr = new String(dm.getXAvPhysicalUnitInfo());
                break;
            case IDX_X_AV_SERVER_INFO:
                retStr = new String(dm.getXAvServerInfo());
                break;
            case IDX_STANDARD_CDS:
                retStr = new String(dm.getStandardCds());
                break;
            case IDX_VIDEO_ROOT:
                retStr = new String(dm.getVideoRoot());
                break;
            case IDX_MUSIC_ROOT:
                retStr = new String(dm.getMusicRoot());
                break;
            case IDX_PHOTO_ROOT:
                retStr = new String(dm.getPhotoRoot());
                break;
            case IDX_VIDEO_AUTO_SYNC_CONTAINER:
                retStr = new String(dm.getVideoAutoSyncContainer());
                break;
            case IDX_VIDEO_LIVE_TUNER_CONTAINER:
                retStr = new String(dm.getVideoLiveTunerContainer());
                break;
            case IDX_X_WAKEUP_ON_LAN:
                retStr = new String(dm.getXWakeupOnLAN());
                break;
            case IDX_MAX_BGMCOUNT:
                retStr = new String(dm.getMaxBgmCount());
                break;
            case IDX_STANDARD_DMR:
                retStr = new String(dm.getStandardDmr());
                break;
            case IDX_DEVICE_STATE:
                retStr = new String(Integer.toString(dm.getDeviceState()));
                break;
            case IDX_DEVICE_ERROR_CODE:
                retStr = new String(Integer.toString(dm.getDeviceErrorCode()));
                break;
            default:
                Log.e(TAG, "getString: Out of index: " + columnIndex);
                break;
            }
        }
        return retStr;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    /**
     * Decides only from the index, not from the row's values, so an in-range column reports not
     * null even when getString would give null.
     */
    @Override
    public boolean isNull(int columnIndex) {
        if (columnIndex < 0 || columnIndex > IDX_DEVICE_ERROR_CODE + 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the current row's metadata, upgrading tiny metadata to full metadata from DlnaApi
     * and storing it in the row so the fetch happens once per row; callers hold sLock.
     */
    private DeviceMetadata getDM_NoLock() {
        DeviceMetadata dm = null;
        Device dev = getCurrentDevice_NoLock();
        if (dev != null) {
            dm = dev.deviceMetadata;
        }
        if (dm == null || !dm.isBTinyMode()) {
            return dm;
        }
        // Tiny-mode metadata holds only a few fields; fetch the full metadata on demand.
        // If it cannot be fetched, the tiny-mode metadata is kept.
        DeviceMetadata dmn = mDlna.getDeviceMetadata(dm.getUdn());
        if (dmn != null) {
            dmn.setBTinyMode(false);
            dm = dmn;
            dev.deviceMetadata = dm;
        }
        return dm;
    }

    /**
     * Decides whether a cache database, named by its file name without .db, is deleted: ALL
     * deletes everything, OTHERS keeps only the given UDN compared ignoring case, and UDN deletes
     * only an exact, case-sensitive match. A null udn leaves OTHERS deleting every file and UDN
     * deleting none.
     */
    private final boolean checkCacheDbName(int command, String dbFileName, String udn) {
        switch (command) {
        case CDS_CACHE_CLEAR_ALL:
            return true;
        case CDS_CACHE_CLEAR_OTHERS:
            if (dbFileName.equalsIgnoreCase(udn))
                return false;
            return true;
        case CDS_CACHE_CLEAR_UDN:
            if (dbFileName.equals(udn))
                return true;
            return false;
        }
        return false;
    }

    /**
     * Deletes matching cache databases from the application's database folder and then clears
     * DlnaApi's column cache for the same udn, which is null for ALL.
     */
    private final Bundle cdsCacheClear(int command, String udn) {
        File myDbDir = null;
        synchronized(sLock) {
            // The parent of a database path gives the folder where the databases live; the name
            // passed only serves to build that path.
            myDbDir = s_context.getDatabasePath("_").getParentFile();
        }
        if (myDbDir == null) {
            return Bundle.EMPTY;
        }
        String[] dbFileNames = myDbDir.list();
        if (dbFileNames != null) {
            for (String dbFileName : dbFileNames) {
                // Only names shaped like uuid:...db are considered; for example uuid:abc.db is
                // compared as uuid:abc after its last three characters are removed.
                if (dbFileName.startsWith("uuid:") &&
                    dbFileName.endsWith(".db") &&
                    checkCacheDbName(command, dbFileName.substring(0, dbFileName.length() - 3), udn)) {
                    File dbFile = new File(myDbDir, dbFileName);
                    if (dbFile.delete() == false) {
                        Log.e(TAG, "cacheControl: remove failed: " + dbFile.toString());
                    }
                }
            }
        }
        mDlna.clearColumnCache(udn);
        return Bundle.EMPTY;
    }

    /**
     * Passes the number of days to CdsCursor, which owns the expiry setting; nothing is returned.
     */
    private final Bundle cdsCacheSetExpires(int days) {
        CdsCursor.setCdsCacheExpireDates(days);
        return Bundle.EMPTY;
    }

    /**
     * Reads the current row's UDN through getString, so the cursor must already sit on the
     * requested row, which respond arranges from cursorPosition; free is called once the variables
     * are put in the bundle.
     */
    private final Bundle getServiceStateVariables(int nService) {
        StateVariables sv = null;
        int idx = getColumnIndex(UpnpServiceCp.UDN);
        if (idx >= 0) {
            sv = mDlna.getStateVariables(getString(idx), nService);
        }
        if (sv != null) {
            Bundle retBundle = new Bundle();
            retBundle.putParcelableArray(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES,
                                         sv.getVariables());
            sv.free();
            return retBundle;
        } else {
            return Bundle.EMPTY;
        }
    }

    /**
     * Uses the UDN passed in the request, not the current row, so cursor position does not affect
     * the result.
     */
    private final Bundle getSystemUpdateID(String udn) {
        Bundle retBundle = new Bundle();
        retBundle.putInt(UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID,
                         mDlna.getSystemUpdateID(udn));
        return retBundle;
    }

    /**
     * Like the other per-device queries, uses the current row's UDN and returns Bundle.EMPTY when
     * DlnaApi has no answer.
     */
    private final Bundle getActions(int nService) {
        String[] actions = null;
        int idx = getColumnIndex(UpnpServiceCp.UDN);
        if (idx >= 0) {
            actions = mDlna.getActions(getString(idx), nService);
        }
        if (actions != null) {
            Bundle retBundle = new Bundle();
            retBundle.putStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS, actions);
            return retBundle;
        } else {
            return Bundle.EMPTY;
        }
    }

    private final Bundle getServices() {
        String[] services = null;
        int idx = getColumnIndex(UpnpServiceCp.UDN);
        if (idx >= 0) {
            services = mDlna.getServices(getString(idx));
        }
        if (services != null) {
            Bundle retBundle = new Bundle();
            retBundle.putStringArray(UpnpServiceCp.RESPOND_GET_SERVICES, services);
            return retBundle;
        } else {
            return Bundle.EMPTY;
        }
    }

    private final Bundle getSearchCapabilities() {
        String[] searchCapabilities = null;
        int idx = getColumnIndex(UpnpServiceCp.UDN);
        if (idx >= 0) {
            searchCapabilities = mDlna.getSearchCapabilities(getString(idx));
        }
        if (searchCapabilities != null) {
            Bundle retBundle = new Bundle();
            retBundle.putStringArray(UpnpServiceCp.RESPOND_GET_SEARCH_CAPABILITIES, searchCapabilities);
            return retBundle;
        } else {
            return Bundle.EMPTY;
        }
    }

    private final Bundle getSortCapabilities() {
        String[] sortCapabilities = null;
        int idx = getColumnIndex(UpnpServiceCp.UDN);
        if (idx >= 0) {
            sortCapabilities = mDlna.getSortCapabilities(getString(idx));
        }
        if (sortCapabilities != null) {
            Bundle retBundle = new Bundle();
            retBundle.putStringArray(UpnpServiceCp.RESPOND_GET_SORT_CAPABILITIES, sortCapabilities);
            return retBundle;
        } else {
            return Bundle.EMPTY;
        }
    }

    /**
     * The position argument is not read; the query uses whichever row the cursor is on, set
     * earlier by respond.
     */
    private final Bundle getProtocolInfo(int position) {
        ProtocolInfo pi = null;
        int idx = getColumnIndex(UpnpServiceCp.UDN);
        if (idx >= 0) {
            pi = mDlna.getProtocolInfo(getString(idx));
        }
        if (pi != null) {
            Bundle retBundle = new Bundle();
            retBundle.putParcelable(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO, pi);
            return retBundle;
        } else {
            return Bundle.EMPTY;
        }
    }

    /**
     * Non-positive values are logged and leave the previous timeout in place.
     */
    private final Bundle setMsearchTimeout(int timeout) {
        if (timeout > 0) {
            mMsearchTimeout = timeout;
        } else {
            Log.w(TAG, "Invalid timeout: " + timeout);
        }
        return Bundle.EMPTY;
    }

    /**
     * Passes only ids 1 and 2 on to DlnaApi, storing the result under the key whose request it
     * answers; any other id gives Bundle.EMPTY.
     */
    private final Bundle ioctl(int ioctlId, int ioctlArg) {
        int iRet;
        Bundle retBundle = new Bundle();
        switch(ioctlId) {
        case 1:
            iRet = mDlna.ioctl(1, ioctlArg);
            retBundle.putInt(UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT,
                             iRet);
            break;
        case 2:
            iRet = mDlna.ioctl(2, ioctlArg);
            retBundle.putInt(UpnpServiceCp.RESPOND_IOCTL_GET_CONTROL_POINT_STATUS,
                             iRet);
            break;
        default:
            Log.w(TAG, "Unkown ioctl: " + ioctlId);
            retBundle = Bundle.EMPTY;
            break;
        }
        return retBundle;
    }

    /**
     * Starts a search matching this cursor's device type, then waits until isDeviceFound sees the
     * UDN in the shared list, the timeout passes or the thread is interrupted; the result always
     * comes back as Bundle.EMPTY, so callers requery to see the device.
     */
    private final Bundle searchDeviceWithSpecificUDN(String udn) {
        if (udn == null) {
            return Bundle.EMPTY;
        }
        if (mDeviceType == DEVICE_TYPE_DMS) {
            mDlna.refreshDmsList(MSEARCH_MX_TIME, udn);
        } else if (mDeviceType == DEVICE_TYPE_DMR) {
            mDlna.refreshDmrList(MSEARCH_MX_TIME, udn);
        } else {
            mDlna.refreshDeviceList(MSEARCH_MX_TIME, udn);
        }
        // Wall-clock start used for the timeout; with the default 10000 ms and no matching device,
        // the loop gives up on the first check after more than 10000 ms have elapsed.
        long startTime = System.currentTimeMillis();

        while (true) {
            if (isDeviceFound(udn)) {
                Log.d(TAG, "device found: " + udn);
                break;
            }
            long curTime = System.currentTimeMillis();
            int delta = (int)(curTime - startTime);
            if (delta > mMsearchTimeout) {
                Log.d(TAG, "M-SEARCH timeout");
                break;
            }
            // The check above runs outside sDeviceLock, so a signal sent between the check and
            // this wait is missed; the 500 ms limit bounds that delay.
            sDeviceLock.lock();
            try {
                // Wake up periodically to re-check the device list
                sDeviceFound.await(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            } finally {
                sDeviceLock.unlock();
            }
        }
        return Bundle.EMPTY;
    }

    /**
     * The first key found wins, checked in the order below, so a Bundle carrying several request
     * keys is answered only for the earliest one. The MSEARCH timeout key is the exception: it
     * does not return, so a Bundle with both a timeout and a UDN sets the timeout before the
     * search uses it.
     */
    @Override
    public final Bundle respond(Bundle extras) {
        if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_ALL)) {
            return cdsCacheClear(CDS_CACHE_CLEAR_ALL, null);
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_OTHERS)) {
            return cdsCacheClear(CDS_CACHE_CLEAR_OTHERS,
                                 extras.getString(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_OTHERS));
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_UDN)) {
            return cdsCacheClear(CDS_CACHE_CLEAR_UDN,
                                 extras.getString(UpnpServiceCp.RESPOND_CLEAR_CDS_CACHE_UDN));
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_SET_CDS_CACHE_EXPIRE_DAYS)){
            return cdsCacheSetExpires(extras.getInt(UpnpServiceCp.RESPOND_SET_CDS_CACHE_EXPIRE_DAYS));
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES)) {
            // A cursorPosition of 0 or more moves to that row before the query; when absent, -1
            // leaves the cursor where it is.
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            return getServiceStateVariables(extras.getInt(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES));
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID)) {
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            return getSystemUpdateID(extras.getString(UpnpServiceCp.RESPOND_GET_SYSTEM_UPDATE_ID));
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_ACTIONS)) {
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            return getActions(extras.getInt(UpnpServiceCp.RESPOND_GET_ACTIONS));
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SERVICES)) {
            // Read without a default, so an absent cursorPosition reads as 0 and the cursor moves
            // to the first row.
            int pos = extras.getInt("cursorPosition");
            if (pos >= 0) {
                moveToPosition(pos);
            }
            return getServices();
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SEARCH_CAPABILITIES)) {
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            return getSearchCapabilities();
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_SORT_CAPABILITIES)) {
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            return getSortCapabilities();
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO)) {
            int pos = extras.getInt("cursorPosition", -1);
            if (pos >= 0) {
                moveToPosition(pos);
            }
            return getProtocolInfo(pos);
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_MSEARCH_TIMEOUT)) {
            setMsearchTimeout(extras.getInt(UpnpServiceCp.RESPOND_MSEARCH_TIMEOUT));
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_MSEARCH_UDN)) {
            return searchDeviceWithSpecificUDN(extras.getString(UpnpServiceCp.RESPOND_MSEARCH_UDN));
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT)) {
            int pos = extras.getInt(UpnpServiceCp.RESPOND_IOCTL_CONTROL_POINT);
            return ioctl(1, pos);
        }
        if (extras.containsKey(UpnpServiceCp.RESPOND_IOCTL_GET_CONTROL_POINT_STATUS)) {
            // The status request takes no argument from the Bundle, so 0 is passed on.
            int pos = 0;
            return ioctl(2, pos);
        }
        return super.respond(extras);
    }

    /**
     * Copies rows from position onward into the window until the rows run out or allocRow fails,
     * then puts mPos back so the caller's position is unchanged.
     */
    @Override
    public void fillWindow (int position, CursorWindow window) {
        if ((position < 0) || (position > getCount())) {
            return;
        }
        window.acquireReference();
        try {
            int oldpos = mPos;
            // Set one before the start so the first moveToNext lands on position itself.
            mPos = position - 1;
            window.clear();
            window.setStartPosition(position);
            int columnNum = getColumnCount();
            window.setNumColumns(columnNum);
            while (moveToNext() && window.allocRow()) {
                for (int i = 0; i < columnNum; i++) {
                    // The icon list column holds binary data, so it is written as a blob
                    if (i == DmsCursor.IDX_ICONLIST) {
                        byte[] field = getBlob(i);
                        if (field != null) {
                            if (!window.putBlob(field, mPos, i)) {
                                // A column that does not fit discards the partly written row
                                // rather than leaving it incomplete in the window.
                                window.freeLastRow();
                                break;
                            }
                        } else {
                            if (!window.putNull(mPos, i)) {
                                window.freeLastRow();
                                break;
                            }
                        }
                    } else {
                        String field = getString(i);
                        if (field != null) {
                            if (!window.putString(field, mPos, i)) {
                                window.freeLastRow();
                                break;
                            }
                        } else {
                            if (!window.putNull(mPos, i)) {
                                window.freeLastRow();
                                break;
                            }
                        }
                    }
                }
            }
            mPos = oldpos;
        } catch (IllegalStateException e) {
            // simply ignore it
        } finally {
            // Balances acquireReference on every path, including when an IllegalStateException is
            // caught.
            window.releaseReference();
        }
    }

    /**
     * Matches when the requested string contains a row's UDN, not only on exact equality. The
     * shared device list is searched, not this cursor's snapshot.
     */
    private final boolean isDeviceFound(String deviceUdn) {
        synchronized(sLock) {
            int listsize = s_deviceList.size();
            for (int idx = 0; idx < listsize; idx++) {
                Device dev = s_deviceList.get(idx);
                if (dev == null) {
                    continue;
                }
                DeviceMetadata dm = dev.deviceMetadata;
                if (dm == null) {
                    continue;
                }

                // Containment lets a caller pass a longer string that includes a UDN, such as one
                // with a service suffix; a UDN found in any device of the shared list ends the
                // search.
                if (deviceUdn.contains(dm.getUdn())) {
                    return true;
                }
            }
            return false;
        }
    }
}
