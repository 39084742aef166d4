/*
 * Listens on the SSDP multicast group on its own thread and turns alive and byebye NOTIFY messages
 * into ssdpEvent objects for the subclass's onNotify. startReceiving spawns the thread, run loops
 * through receive, parse, filter and dispatch until the flag is cleared, and stopReceiving clears
 * the flag and closes the socket to end the loop. A URN filter list, guarded by this object's
 * lock, limits which non-root notifications reach onNotify; an empty list lets all of them
 * through.
 */
package jp.co.draratro.lfx.common.upnp.controlpoint;

import com.draratro.ANAP.framework.util.DevLog;

import java.util.ArrayList;

import jp.co.draratro.lfx.common.upnp.http.httpMulticastRcv;

abstract class ssdpReceiver extends httpMulticastRcv implements Runnable
{
    private static final String TAG = "ssdpReceiver";

    private Thread rcv = null;
    private boolean doflg = false;
    /**
     * Holds exact URN strings, compared with equals; duplicates are not stored.
     */
    private ArrayList<String> filterList = null;

    private static final String SSDP_HOSTIP = "239.255.255.250" ;
    private static final int SSDP_PORT = 1900;
    /**
     * Split limit for NT and USN on "::", so at most three parts are parsed and any further "::"
     * stays inside the third part.
     */
    private static final int PICKUP_FIELDS = 3;

    private static final String NTS_ALIVE = "ssdp:alive";
    private static final String NTS_BYEBYE = "ssdp:byebye";

    ssdpReceiver()
    {
        super(SSDP_HOSTIP, SSDP_PORT);

        super.setReuseAddress(true);
        super.setTimeOut(0);

        filterList = new ArrayList<String>();
    }

    private boolean getDoflg() { return this.doflg; }
    private synchronized void setDoflg(final boolean flg) { this.doflg = flg; }

    /**
     * Skips a URN already in the list, so adding it twice and then removing it once leaves none.
     */
    public synchronized void addUrnFilter(final String urn)
    {
        if(!this.checkUrnFilterContain(urn))
        {
            this.filterList.add(urn);
        }
    }

    public synchronized void removeUrnFilter(final String urn)
    {
        if(this.filterList != null)
        {
            this.filterList.remove(urn);
        }
    }

    public synchronized void clearUrnFilter()
    {
        if(this.filterList != null)
        {
            this.filterList.clear();
        }
    }

    public synchronized boolean checkUrnFilterContain(final String urn)
    {
        return (this.filterList != null && (this.filterList.contains(urn)));
    }

    public synchronized int getUrnFilterSize()
    {
        int ret = 0;
        if(this.filterList != null) ret = this.filterList.size();
        return ret;
    }


    public synchronized void startReceiving()
    {
        if(this.rcv == null)
        {
            this.rcv = new Thread(this, TAG);
            if(this.rcv != null)
            {
                // Runs the receiver one step below the creating thread's priority, for example 5
                // becomes 4, but never below MIN_PRIORITY.
                int pri = this.rcv.getPriority();
                if(this.rcv.getPriority() != Thread.MIN_PRIORITY) pri--;
                this.rcv.setPriority(pri);
                this.doflg = true;
                this.rcv.start();
            }
        }
        else
        {
            if(!this.doflg && !this.rcv.isAlive())
            {
                this.doflg = false;
                this.rcv.start();
            }
        }
    }

    public synchronized void stopReceiving()
    {
        if(this.rcv != null)
        {
            if(rcv.isAlive())
            {
                this.doflg = false;
                // Closing the socket unblocks the pending receive.
                super.disconnect();
                Thread.yield();
                try
                {
                    // Waits at most two seconds for the loop to finish; the reference is dropped
                    // either way, so the next startReceiving creates a new thread.
                    this.rcv.join(2000);
                }
                catch(Exception e)
                {
                    DevLog.d(TAG, e.toString());
                }
            }
            this.rcv = null;
        }
    }

    /**
     * doflg is set by startReceiving before this thread starts, so an early stopReceiving is kept.
     */
    public void run()
    {
        DevLog.d(TAG, "start notify recieving");
        this.connect();

        while(this.getDoflg())
        {
            // Reset before each receive so this iteration's checks see only what the new receive
            // sets.
            super.clearMethod();
            super.clearUrl();

            super.recieve();
            // A receive ended by stopReceiving closing the socket is dropped here instead of being
            // parsed.
            if(!this.getDoflg()) break;

            if(super.getMethod().equals("NOTIFY"))
            {
                // Only NOTIFY requests with target * and an NTS of ssdp:alive or ssdp:byebye
                // become events; any other request line or NTS is ignored.
                if(super.getUrl().equals("*"))
                {
                    final String tmp = super.getLastHttpHeaderField("NTS");
                    if(tmp.equals(NTS_ALIVE) || tmp.equals(NTS_BYEBYE))
                    {
                        final ssdpEvent event = new ssdpEvent();
                        event.location = super.getLastHttpHeaderField("LOCATION");
                        event.cache_control = super.getLastHttpHeaderField("CACHE-CONTROL");
                        event.nt = super.getLastHttpHeaderField("NT");
                        event.nts = tmp;
                        event.usn = super.getLastHttpHeaderField("USN");
                        event.server = super.getLastHttpHeaderField("SERVER");

                        if(this.ssdpParse(event))
                        {
                            // Root-device announcements bypass the filter; other events need their
                            // parsed urn in a non-empty filter, so an event with no urn part
                            // passes only if the empty string is in the filter.
                            if(event.upnpType == ssdpEvent.UPNP_ROOTDEVICE)
                            {
                                this.onNotify(event);
                            }
                            else if((this.getUrnFilterSize() > 0))
                            {
                                if(this.checkUrnFilterContain(event.urn))
                                {
                                    this.onNotify(event);
                                }
                            }
                            else
                            {
                                this.onNotify(event);
                            }
                        }
                    }
                }
            }
        }
        this.disconnect();
        DevLog.d(TAG, "stop notify recieving");
    }

    /**
     * Sets notifyType from NTS, then parses NT before USN, so a uuid or urn found in USN
     * overwrites one taken from NT. For USN "uuid:abc::urn:schemas-upnp-org:device:MediaServer:1"
     * the result is uuid "uuid:abc" and that urn with URN_DEVICE. String.split returns at least
     * one element even for an empty header, so the result is true whenever NTS matched.
     */
    private boolean ssdpParse(final ssdpEvent event)
    {
        boolean result = false;
        boolean nt_hit = false;
        boolean usn_hit = false;

        if(event.nts.equals(NTS_ALIVE)) event.notifyType = ssdpEvent.NOIFY_ALIVE;
        else if(event.nts.equals(NTS_BYEBYE)) event.notifyType = ssdpEvent.NOIFY_BYEBYE;
        else return result;

        final String[] ntline = event.nt.split("::", PICKUP_FIELDS);
        int size = ntline.length;
        if(size > 0)
        {
            nt_hit = true;
            for(int i = 0; i < size; i++)
            {
                this.parseField(event,ntline[i]);
            }
        }

        final String[] usnline = event.usn.split("::", PICKUP_FIELDS);
        size = usnline.length;
        if(size > 0)
        {
            usn_hit = true;
            for(int i = 0; i < size; i++)
            {
                this.parseField(event,usnline[i]);
            }
        }

        if(nt_hit || usn_hit) result = true;
        return result;
    }

    private void parseField(final ssdpEvent event, final String line)
    {
        // Splits at the first colon only, so "upnp:rootdevice" gives "upnp" and "rootdevice", and
        // a part with no colon is ignored.
        final String[] field = line.split(":",2);
        if(field.length == 2)
        {
            if(field[0].equals("upnp"))
            {
                if(field[1].equals("rootdevice"))
                {
                    event.upnpType = ssdpEvent.UPNP_ROOTDEVICE;
                }
            }
            else if(field[0].equals("uuid"))
            {
                event.uuid = line;
            }
            else if(field[0].equals("urn"))
            {
                event.urn = line;
                // Tested on the text after "urn:", e.g. "schemas-upnp-org:service:AVTransport:1"
                // contains ":service:"; a urn with neither marker keeps URN_UNKNOWN.
                if(field[1].contains(":device:"))
                {
                    event.urnType = ssdpEvent.URN_DEVICE;
                }
                else if(field[1].contains(":service:"))
                {
                    event.urnType = ssdpEvent.URN_SERVICE;
                }
            }
        }
    }

    /**
     * Called on the receiver thread, not on the caller of startReceiving, for each event that
     * passes parsing and filtering.
     */
    public abstract void onNotify(ssdpEvent event);
}
