/*
 * Groups what is learned about one discovered device location: its root device, embedded devices,
 * base URL, expiry and extra version fields, plus a description-collection status shared across
 * threads.
 */
package jp.co.draratro.lfx.common.upnp;

import java.util.ArrayList;

public class upnpNode
{
    public static final int STATUS_FAILED = 0; 
    public static final int STATUS_COLLECTING_NOW = 1;
    public static final int STATUS_COLLECTING_WAIT = 2;
    public static final int STATUS_COMPLETE = 3;
    
    /**
     * Starts at STATUS_COLLECTING_WAIT and is read and written only through the synchronized
     * accessors, so other threads see each update.
     */
    private int descriptionComplete = STATUS_COLLECTING_WAIT;
    
    public boolean getDD = false;
    public String location = "";
    public String baseURL = "";
    public long expire = 0;
    public upnpDevice rootDev = null;
    public ArrayList<upnpDevice> embedDevList = null;
    
    public boolean hapDevice = false;
    
    public String swapiVersion = "";
    public String swapiBaseURL = "";
    public String hapVersion = "";
    public String hapMacAddr = "";
    
    
    public upnpNode()
    {
        // The root device is owned by this node and gets no parent device.
        this.rootDev = new upnpDevice(true,this,null);
        this.embedDevList = new ArrayList<upnpDevice>();
    }

    public synchronized int getDescriptionStatus()
    {
        return descriptionComplete;
    }

    public synchronized void setDescriptionStatus(int status)
    {
         descriptionComplete = status;
    }

}
