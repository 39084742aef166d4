/*
 * Carries one SSDP notification from the receiver to its onNotify handler: the raw NOTIFY header
 * values, the uuid and urn parts cut out of NT and USN, and three integer codes that classify the
 * message. Each code starts at its UNKNOWN value of -1 and stays there unless parsing recognises a
 * value.
 */
package jp.co.draratro.lfx.common.upnp.controlpoint;

class ssdpEvent
{
    /*
     - Notification Type
     : 0 ... byebye
     : 1 ... alive
     : 2 ... msearch
     : 3 ... device
     : 4 ... service
     */
    public static final int NOIFY_UNKNOWN = -1;
    public static final int NOIFY_BYEBYE = 0;
    public static final int NOIFY_ALIVE = 1;
    public static final int NOIFY_MSEARCH = 2;
    public static final int NOIFY_DEVICE = 3;
    public static final int NOIFY_SERVICE = 4;

    public String location = "";
    public String cache_control = "";
    public String nt = "";
    public String nts = "";
    public String usn = "";
    public String server = "";
    public String deviceDescription = "";
    public String serviceDescription = "";
    public String SCPDURL = "";

    /**
     * Both hold the whole matched part including its prefix, for example "uuid:abc" rather than
     * "abc".
     */
    public String uuid = "";
    public String urn = "";

    public int notifyType = ssdpEvent.NOIFY_UNKNOWN;
    public int upnpType = ssdpEvent.UPNP_UNKNOWN;
    public int urnType = ssdpEvent.URN_UNKNOWN;

    /*
     - upnp type
     : 0 ... upnp:rootdevice
     */
    public static final int UPNP_UNKNOWN = -1;
    public static final int UPNP_ROOTDEVICE = 0;
    public static final int UPNP_MSEARCH_START = 1;
    public static final int UPNP_MSEARCH_FOUND = 2;
    public static final int UPNP_MSEARCH_END = 3;


    /*
     - "urn" type
     : 0 ... device
     : 1 ... service
     */
    public static final int URN_UNKNOWN = -1;
    public static final int URN_DEVICE = 0;
    public static final int URN_SERVICE = 1;

}
