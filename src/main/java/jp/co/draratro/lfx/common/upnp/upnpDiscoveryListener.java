/*
 * Callback contract for discovery events, together with URN strings for common standard and
 * vendor-specific device and service types.
 */
package jp.co.draratro.lfx.common.upnp;

public interface upnpDiscoveryListener
{
    public static final String DeviceBasic = "urn:schemas-upnp-org:device:Basic:1";
    public static final String DeviceMediaRenderer = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String DeviceMediaServer = "urn:schemas-upnp-org:device:MediaServer:1";
    public static final String DeviceMtp = "urn:microsoft-com:device:mtp:1";
    public static final String DeviceRemoteUIServer = "urn:schemas-upnp-org:device:RemoteUIServerDevice:1";

    public static final String ServiceMtpNullService = "urn:microsoft-com:service:MtpNullService:1";
    public static final String ServiceRemoteUIServer = "urn:schemas-upnp-org:service:RemoteUIServer:1";
    public static final String ServiceScalarWebAPI = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    public static final String ServiceIrcc = "urn:schemas-sony-com:service:IRCC:1";
    public static final String ServiceAVTransport = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String ServiceContentDirectory = "urn:schemas-upnp-org:service:ContentDirectory:1";
    public static final String ServiceConnectionManager = "urn:schemas-upnp-org:service:ConnectionManager:1";

    /**
     * Found and lost identify the device only by the uuid string passed on from the control point.
     */
    public void onDiscoveryFound(String uuid);
    public void onDiscoveryLost(String uuid);
    /**
     * Receives true when an M-SEARCH begins and false when it ends.
     */
    public void onMSearchStatus(boolean start);
}
