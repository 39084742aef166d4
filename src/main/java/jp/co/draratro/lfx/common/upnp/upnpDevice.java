/*
 * Describes one device from a description document: identity and model strings, its icons and
 * services, and links to the node that owns it and, for embedded devices, to the parent device.
 */
package jp.co.draratro.lfx.common.upnp;

import java.util.ArrayList;

public class upnpDevice
{
    public upnpNode nodeOwner = null;
    public upnpDevice deviceOwner = null;

    public String UDN = "";
    public String deviceType = "";
    public String friendlyName = "";
    public String manufacturer = "";
    public String manufacturerURL = "";
    public String modelName = "";
    public String modelDescription = "";
    public String modelNumber = "";
    public String modelURL = "";
    public String serialNumber = "";
    public String presentationURL = "";
    public ArrayList<upnpIcon> iconList = null;
    public ArrayList<upnpService> serviceList = null;
    private boolean root = false;

    public upnpDevice(final boolean root,final upnpNode nodeOwner,final upnpDevice deviceOwner)
    {
        this.root = root;
        this.nodeOwner = nodeOwner;
        // A root device never keeps a parent, so deviceOwner stays null for it whatever is passed.
        if(!root) this.deviceOwner = deviceOwner;
        this.iconList = new ArrayList<upnpIcon>();
        this.serviceList = new ArrayList<upnpService>();
    }

    public boolean isRootDevice()
    {
        return this.root;
    }
}
