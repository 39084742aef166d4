/*
 * Describes one service of a device: its type, id and URLs, and, once filled, its actions and
 * state variables, with links back to the owning node and device.
 */
package jp.co.draratro.lfx.common.upnp;

import java.util.ArrayList;

public class upnpService
{
    public boolean getSD = false;
    public upnpNode nodeOwner = null;
    public upnpDevice deviceOwner = null;

    public String serviceType = "";
    public String serviceId = "";
    public String SCPDURL = "";
    public String controlURL = "";
    public String eventSubURL = "";
    public ArrayList<action> actionList = null;
    public ArrayList<stateVariable> serviceStateTable = null;

    /**
     * Both lists start empty rather than null.
     */
    public upnpService(final upnpNode nodeOwner, final upnpDevice deviceOwner)
    {
        this.nodeOwner = nodeOwner;
        this.deviceOwner = deviceOwner;
        this.actionList = new ArrayList<action>();
        this.serviceStateTable = new ArrayList<stateVariable>();
    }

}
