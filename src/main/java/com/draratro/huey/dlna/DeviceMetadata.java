/*
 * Holds one device's description as string fields, plus an icon list, two int status values and a
 * tiny-mode flag, with a getter and usually a setter for each. An instance starts either empty,
 * with every string set to a fresh empty string, or as a field-by-field copy of another instance.
 * free() later drops the references. The copy constructor reads through the getters, so its source
 * must not have been freed; otherwise new String(null) throws NullPointerException.
 */
package com.draratro.huey.dlna;

/**
 * Nothing here is synchronized, so threads that share an instance must coordinate their reads and
 * writes themselves.
 */
class DeviceMetadata {
    /**
     * Each string field holds whatever its setter was given, null included; only the constructors
     * guarantee non-null values.
     */
    private String location, host, mac_address, device_type, service_type, friendly_name, presentation_url;
    private String manufacturer, manufacturer_url, model_description, model_name, model_number, model_url;
    private String serial_number, udn, upc, x_dlnadoc, x_dlnacap;
    /**
     * This object owns the icon list: free() releases it, and the copy constructor builds a new
     * IconList from the source's list rather than sharing the reference.
     */
    private IconList iconList;
    private String x_av_physical_unit_info, x_av_server_info;
    private String standard_cds, video_root, music_root, photo_root, video_auto_sync_container, video_live_tuner_container, x_wakeup_on_lan;
    private String standard_dmr, max_bgmcount;
    /**
     * Both ints start at 0 in the default constructor and are copied unchanged by the copy
     * constructor; free() leaves them as they are.
     */
    private int device_state, device_error_code;
    /**
     * True for an instance built by the default constructor but forced to false by the copy
     * constructor, whatever the source holds. So a copy of a default instance reports false while
     * its source reports true.
     */
    private boolean bTinyMode;

    /**
     * Gives every string field its own empty String, so getters return "" rather than null until a
     * setter or free() changes them.
     */
    DeviceMetadata() {
        location = new String("");
        host = new String("");
        mac_address = new String("");
        device_type = new String("");
        service_type = new String("");
        friendly_name = new String("");
        presentation_url = new String("");
        manufacturer = new String("");
        manufacturer_url = new String("");
        model_description = new String("");
        model_name = new String("");
        model_number = new String("");
        model_url = new String("");
        serial_number = new String("");
        udn = new String("");
        upc = new String("");
        x_dlnadoc = new String("");
        x_dlnacap = new String("");
        // A fresh IconList from its no-argument constructor, so getIconList() is not null on a new
        // instance.
        iconList = new IconList();
        x_av_physical_unit_info = new String("");
        x_av_server_info = new String("");
        standard_cds = new String("");
        video_root = new String("");
        music_root = new String("");
        photo_root = new String("");
        video_auto_sync_container = new String("");
        video_live_tuner_container = new String("");
        x_wakeup_on_lan = new String("");
        standard_dmr = new String("");
        max_bgmcount = new String("");
        device_state = 0;
        device_error_code = 0;
        bTinyMode = true;
    }
    /**
     * Copies dm through its getters and wraps each string in new String(...). That throws
     * NullPointerException if a getter returns null, so dm must not have been freed or had a
     * string set to null. A null dm fails at the first getter.
     */
    DeviceMetadata(
            final DeviceMetadata dm
            ) {
        location = new String(dm.getLocation());
        host = new String(dm.getHost());
        mac_address = new String(dm.getMacAddress());
        device_type = new String(dm.getDeviceType());
        service_type = new String(dm.getServiceType());
        friendly_name = new String(dm.getFriendlyName());
        presentation_url = new String(dm.getPresentationUrl());
        manufacturer = new String(dm.getManufacturer());
        manufacturer_url = new String(dm.getManufacturerUrl());
        model_description = new String(dm.getModelDescription());
        model_name = new String(dm.getModelName());
        model_number = new String(dm.getModelNumber());
        model_url = new String(dm.getModelUrl());
        serial_number = new String(dm.getSerialNumber());
        udn = new String(dm.getUdn());
        upc = new String(dm.getUpc());
        x_dlnadoc = new String(dm.getXDlnaDoc());
        x_dlnacap = new String(dm.getXDlnaCap());
        // Hands the source's icon list to IconList's own copy constructor, which decides how deep
        // the copy goes.
        iconList = new IconList(dm.getIconList());
        x_av_physical_unit_info = new String(dm.getXAvPhysicalUnitInfo());
        x_av_server_info = new String(dm.getXAvServerInfo());
        standard_cds = new String(dm.getStandardCds());
        video_root = new String(dm.getVideoRoot());
        music_root = new String(dm.getMusicRoot());
        photo_root = new String(dm.getPhotoRoot());
        video_auto_sync_container = new String(dm.getVideoAutoSyncContainer());
        video_live_tuner_container = new String(dm.getVideoLiveTunerContainer());
        x_wakeup_on_lan = new String(dm.getXWakeupOnLAN());
        max_bgmcount = new String(dm.getMaxBgmCount());
        standard_dmr = new String(dm.getStandardDmr());
        // The status ints are copied by value; tiny mode is not copied (see the field).
        device_state = dm.getDeviceState();
        device_error_code = dm.getDeviceErrorCode();
        bTinyMode = false;
    }
    /**
     * Drops the references to every string field and to the icon list so they can be collected;
     * the ints and the tiny-mode flag keep their values. After this call the getters return null,
     * and passing this object to the copy constructor throws NullPointerException.
     */
    void free() {
        location = null;
        host = null;
        mac_address = null;
        device_type = null;
        service_type = null;
        friendly_name = null;
        presentation_url = null;
        manufacturer = null;
        manufacturer_url = null;
        model_description = null;
        model_name = null;
        model_number = null;
        model_url = null;
        serial_number = null;
        udn = null;
        upc = null;
        x_dlnadoc = null;
        x_dlnacap = null;
        // The null check lets free() run a second time, or after setIconList(null), without
        // throwing. The list is released before its reference is dropped.
        if (iconList != null) {
            iconList.free();
        }
        iconList = null;
        x_av_physical_unit_info = null;
        x_av_server_info = null;
        standard_cds = null;
        video_root = null;
        music_root = null;
        photo_root = null;
        video_auto_sync_container = null;
        video_live_tuner_container = null;
        x_wakeup_on_lan = null;
        max_bgmcount = null;
        standard_dmr = null;
    }
    /**
     * Getters hand back the stored reference, so after free() they return null rather than "".
     */
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public String getMacAddress() {
        return mac_address;
    }
    public void setMacAddress(String mac_address) {
        this.mac_address = mac_address;
    }
    public String getDeviceType() {
        return device_type;
    }
    public void setDeviceType(String device_type) {
        this.device_type = device_type;
    }
    public String getServiceType() {
        return service_type;
    }
    public void setServiceType(String service_type) {
        this.service_type = service_type;
    }
    public void setFriendlyName(String friendly_name) {
        this.friendly_name = friendly_name;
    }
    public String getFriendlyName() {
        return friendly_name;
    }
    public String getPresentationUrl() {
        return presentation_url;
    }
    public void setPresentationUrl(String presentation_url) {
        this.presentation_url = presentation_url;
    }
    public String getManufacturer() {
        return manufacturer;
    }
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    public String getManufacturerUrl() {
        return manufacturer_url;
    }
    public void setManufacturerUrl(String manufacturer_url) {
        this.manufacturer_url = manufacturer_url;
    }
    public String getModelDescription() {
        return model_description;
    }
    public void setModelDescription(String model_description) {
        this.model_description = model_description;
    }
    public String getModelName() {
        return model_name;
    }
    public void setModelName(String model_name) {
        this.model_name = model_name;
    }
    public String getModelNumber() {
        return model_number;
    }
    public void setModelNumber(String model_number) {
        this.model_number = model_number;
    }
    public String getModelUrl() {
        return model_url;
    }
    public void setModel_url(String model_url) {
        this.model_url = model_url;
    }
    public String getSerialNumber() {
        return serial_number;
    }
    public void setSerialNumber(String serial_number) {
        this.serial_number = serial_number;
    }
    public String getUdn() {
        return udn;
    }
    public void setUdn(String udn) {
        this.udn = udn;
    }
    public String getUpc() {
        return upc;
    }
    public void setUpc(String upc) {
        this.upc = upc;
    }
    public String getXDlnaDoc() {
        return x_dlnadoc;
    }
    public void setXDlnaDoc(String x_dlnadoc) {
        this.x_dlnadoc = x_dlnadoc;
    }
    public String getXDlnaCap() {
        return x_dlnacap;
    }
    public void setXDlnaCap(String x_dlnacap) {
        this.x_dlnacap = x_dlnacap;
    }
    public IconList getIconList() {
        return iconList;
    }
    /**
     * Replaces the list without freeing the previous one; the new list is the one that free()
     * releases later.
     */
    public void setIconList(IconList iconList) {
        this.iconList = iconList;
    }
    public String getXAvPhysicalUnitInfo() {
        return x_av_physical_unit_info;
    }
    public void setXAvPhysicalUnitInfo(String x_av_physical_unit_info) {
        this.x_av_physical_unit_info = x_av_physical_unit_info;
    }
    public String getXAvServerInfo() {
        return x_av_server_info;
    }
    public void setXAvServerInfo(String x_av_server_info) {
        this.x_av_server_info = x_av_server_info;
    }
    public String getStandardCds() {
        return standard_cds;
    }
    public void setStandardCds(String standard_cds) {
        this.standard_cds = standard_cds;
    }
    public String getVideoRoot() {
        return video_root;
    }
    public void setVideoRoot(String video_root) {
        this.video_root = video_root;
    }
    public String getMusicRoot() {
        return music_root;
    }
    public void setMusicRoot(String music_root) {
        this.music_root = music_root;
    }
    public String getPhotoRoot() {
        return photo_root;
    }

    public String getVideoAutoSyncContainer() {
        return video_auto_sync_container;
    }
    public void setVideoAutoSyncContainer(
            String video_auto_sync_container) {
        this.video_auto_sync_container = video_auto_sync_container;
    }
    public String getVideoLiveTunerContainer() {
        return video_live_tuner_container;
    }
    public void setVideoLiveTunerContainer(
            String video_live_tuner_container) {
        this.video_live_tuner_container = video_live_tuner_container;
    }
    public String getXWakeupOnLAN() {
        return x_wakeup_on_lan;
    }
    public void setXWakeupOnLAN(String x_wakeup_on_lan) {
        this.x_wakeup_on_lan = x_wakeup_on_lan;
    }
    public String getMaxBgmCount() {
        return max_bgmcount;
    }
    public void setMaxBgmCount(String max_bgmcount) {
        this.max_bgmcount = max_bgmcount;
    }

    public String getStandardDmr() {
        return standard_dmr;
    }

    public void setStandardDmr(String standard_dmr) {
        this.standard_dmr = standard_dmr;
    }

    /**
     * No range check: any int is stored as given, and the same holds for the error code.
     */
    public void setDeviceState(int device_state) {
        this.device_state = device_state;
    }
    public int getDeviceState() {
        return device_state;
    }
    public void setDeviceErrorCode(int device_error_code) {
        this.device_error_code = device_error_code;
    }
    public int getDeviceErrorCode() {
        return device_error_code;
    }
    public boolean isBTinyMode() {
        return bTinyMode;
    }
    public void setBTinyMode(boolean bTinyMode) {
        this.bTinyMode = bTinyMode;
    }
}
