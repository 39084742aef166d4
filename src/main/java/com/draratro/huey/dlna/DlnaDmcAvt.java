package com.draratro.huey.dlna;

import android.content.Context;
import android.os.RemoteException;

/**
 * DMC interface to talk with AVTransport service.
 */
public class DlnaDmcAvt {

    public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport";
    
    /**
     * This field is static, so every DlnaDmcAvt object shares the connection set by the latest
     * create call.
     */
    private static IUpnpServiceCp sUpnpCp = null;
    private static final String TAG = "Huey";
    
    private String mDmrUDN = null;
    
    /**
     * Every AVTransport call goes out with instance ID 0.
     */
    private int mInstanceID = 0;

    private DlnaDmcAvt(String dmrUDN) {
        mDmrUDN = dmrUDN;
    }
    
    /**
     * create a DMC object
     * @param context 
     * @param upnpCp
     * @param dmrUDN
     * @return
     */
    public static DlnaDmcAvt create (Context context, IUpnpServiceCp upnpCp, String dmrUDN) {

        if (upnpCp == null) {
            throw new IllegalArgumentException("upnpCp is null");
        }
        if (dmrUDN == null) {
            throw new IllegalArgumentException("dmrUDN is null");
        }
        
        // Replacing the shared service here also changes where earlier-created objects send their
        // calls.
        sUpnpCp = upnpCp;
        
        DlnaDmcAvt api = new DlnaDmcAvt(dmrUDN);
        
        return api;
        
    }
    
    /**
     * Set URI of media to be played
     * @param currentURI URI string of media content
     * @param currentURIMetaData MetaData of media as DIDL-Lite formatted xml
     * @return 0 for sucessfully invoking the method.
     */
    public final int setAVTransportURI (String currentURI, String currentURIMetaData) {
        
        try {
            // The service's own return code is passed through unchanged. A RemoteException falls
            // to the -1 below.
            return sUpnpCp.setAVTransportURI(mDmrUDN, mInstanceID, currentURI, currentURIMetaData);
        } catch (RemoteException e) {
            // fall through
        }
        
        // -1 means the remote call itself failed, not that the renderer refused the action.
        return -1;
        
    }
    
    /**
     * Set next URI media to be played
     * @param nextURI URI string of media content
     * @param nextURIMetaData MetaData of media as DIDL-Lite formatted xml
     * @return 0 for sucessfully invoking the method.
     */
    public final int setNextAVTransportURI (String nextURI, String nextURIMetaData) {
        
        try {
            return sUpnpCp.setNextAVTransportURI(mDmrUDN, mInstanceID, nextURI, nextURIMetaData);
        } catch (RemoteException e) {
            // fall through
        }
        
        return -1;
        
    }
    
    /**
     * Get media information
     * @return Media information on success, null on error
     */
    public final MediaInfo getMediaInfo() {

        try {
            // A null blob and a RemoteException both end in null, so callers cannot tell the two
            // apart.
            byte[] blob = sUpnpCp.getMediaInfo(mDmrUDN, mInstanceID);
            if (blob != null) {
                return MediaInfo.blob2MediaInfo(blob);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
        
    }
    
    /**
     * Get transport information
     * @return Transport information on success, null on error
     */
    public final TransportInfo getTransportInfo () {

        try {
            byte[] blob = sUpnpCp.getTransportInfo(mDmrUDN, mInstanceID);
            if (blob != null) {
                return TransportInfo.blob2TransportInfo(blob);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
        
    }
    
    /**
     * Get position information
     * @return Position information on success, null on error
     */
    public final PositionInfo getPositionInfo () {

        try {
            byte[] blob = sUpnpCp.getPositionInfo(mDmrUDN, mInstanceID);
            if (blob != null) {
                return PositionInfo.blob2PositionInfo(blob);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
        
    }
    
    /**
     * Get device capabilities
     * @return Device capabilities on success, null on error
     */
    public final DmrDeviceCapabilities getDeviceCapabilities () {
        
        try {
            byte[] blob = sUpnpCp.getDeviceCapabilities(mDmrUDN, mInstanceID);
            if (blob != null) {
                return DmrDeviceCapabilities.blob2DmrDeviceCapabilities(blob);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
        
    }
    
    /**
     * Get transport settings
     * @return Transport settings on success, null on error
     */
    public final TransportSettings getTransportSettings () {
        
        try {
            byte[] blob = sUpnpCp.getTransportSettings(mDmrUDN, mInstanceID);
            if (blob != null) {
                return TransportSettings.blob2TransportSettings(blob);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return null;
        
    }
    
    /**
     * Stop currently playing media
     * @return 0 on success, -1 on error
     */
    public final int stop () {
        
        // rc stays -1 when the remote call throws.
        int rc = -1;
        try {
            rc = sUpnpCp.stop(mDmrUDN, mInstanceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return rc;
        
    }
    
    /**
     * Play media
     * @param speed the format is dependent on the localized representation of rational numbers
     * @return 0 on success, -1 on error
     */
    public final int play (String speed) {
        
        int rc = -1;
        try {
            rc = sUpnpCp.play(mDmrUDN, mInstanceID, speed);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return rc;
        
    }
    
    /**
     * Pause media
     * @return 0 on success, -1 on error
     */
    public final int pause () {
        
        int rc = -1;
        try {
            rc = sUpnpCp.pause(mDmrUDN, mInstanceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return rc;
        
    }
    
    /**
     * Seek partial content of the currently set URI
     * @param seekUnit unit to specify seek target. 0 for track number, 1 for time (hour:minute:second)
     * @param target seek target
     * @return 0 on success, -1 on error
     */
    public final int seek (int seekUnit, String target) {
        
        int rc = -1;
        try {
            // seekUnit is passed through unchecked. The full set of unit codes is listed in
            // DlnaDmcJni.
            rc = sUpnpCp.seek(mDmrUDN, mInstanceID, seekUnit, target);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return rc;
        
    }
    
    /**
     * Seek next partial content
     * @return 0 on success, -1 on error
     */
    public final int next () {
        
        int rc = -1;
        try {
            rc = sUpnpCp.next(mDmrUDN, mInstanceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return rc;
        
    }
    
    /**
     * Seek previous partial content
     * @return 0 on success, -1 on error
     */
    public final int previous () {
        
        int rc = -1;
        try {
            rc = sUpnpCp.previous(mDmrUDN, mInstanceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return rc;
        
    }
    
    /**
     * Set play mode
     * @param playMode new play mode to be used
     * @return 0 on success, -1 on error
     */
    public final int setPlayMode(String playMode) {
        
        int rc = -1;
        try {
            rc = sUpnpCp.setPlayMode(mDmrUDN, mInstanceID, playMode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return rc;
        
    }
    
    /**
     * Get transport action allowed to client
     * @return list of allowed action on success, null on error
     */
    public final String[] getCurrentTransportActions() {
        
        // Returns null on RemoteException, or whatever array the service returned.
        String[] actions = null;
        try {
            actions = sUpnpCp.getCurrentTransportActions(mDmrUDN, mInstanceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        return actions;
        
    }
    
}
