/*
 * Runs an SSDP M-SEARCH on its own thread for one search target over a window clamped to 0 to 120
 * seconds, queuing each matching response to the upnpCp owner as an ssdpEvent. run() splits the
 * window into 3-second rounds; each round sends the request, opens a UDP receive on the local port
 * it was sent from and collects replies until the round's time is used. Busy start and end events
 * bracket the search, and the synchronized doflg lets stopMSearch() on another thread end it
 * early.
 */
package jp.co.draratro.lfx.common.upnp.controlpoint;

import jp.co.draratro.lfx.common.upnp.http.httpComBase;

class upnpMSearch extends Thread {
    private static final String TAG = "upnpMSearch";

    private static final int PICKUP_FIELDS = 3;

    private httpComBase resMSearch = null;
    private String searchTarget = "";
    private int expire = 0;
    private boolean doflg = false;

    private upnpCp owner = null;

    /**
     * Clamps timer, so 200 becomes 120 and -5 becomes 0; doflg starts true so the loops in run()
     * and send() can proceed.
     */
    upnpMSearch(upnpCp owner, String st, int timer) {
        this.owner = owner;
        resMSearch = new httpComBase("", "");
        searchTarget = st;
        if(timer < 0) {
            timer = 0;
        } else if(timer > 120) {
            timer = 120;
        }
        expire = timer;
        doflg = true;
    }

    private synchronized boolean getDoflg() {
        return doflg;
    }

    private synchronized void setDoflg(boolean flg) {
        doflg = flg;
    }

    /**
     * Acts only while the thread is alive and still searching: it clears doflg so run and send
     * stop looping and recv queues nothing more, then disconnects the shared channel that run may
     * be receiving on.
     */
    public void stopMSearch() {
        if(resMSearch != null && isAlive() && getDoflg()) {
            setDoflg(false);
            resMSearch.disconnect();
            yield();
        }
    }

    /**
     * Sends to the address in system property hap.ssdp.address, by default the standard SSDP
     * multicast address and port, trying up to 10 times 100 ms apart while doflg holds. Returns
     * the local UDP port of the send that succeeded, which run then opens for replies, or -1.
     */
    private int send(int mx) {
        int ret = -1;
        //MSearch送信

        httpComBase sndMSearch = new httpComBase("M-SEARCH", "http://" + System.getProperty("hap.ssdp.address", "239.255.255.250:1900"));
        if(sndMSearch != null) {
            int sendCountRest = 10;
            sndMSearch.setHeaderField("MAN", "\"ssdp:discover\"");
            sndMSearch.setHeaderField("ST", searchTarget);
            sndMSearch.setHeaderField("MX", String.valueOf(mx));
            sndMSearch.setTimeOut(1000);
            while (getDoflg() && sendCountRest > 0) {
                if (sndMSearch.sendDatagram()) {
                    ret = sndMSearch.getLastUdpLocalPort();
                    return ret;
                }
                sendCountRest--;
                try {
                    // 0.1秒スリープする。
                    Thread.sleep(100);
                } catch (Exception e) {
                    // noop.
                }
            }
        }
        return ret;
    }

    private void recv(httpComBase http, int waitTime) {

        // Counts in milliseconds and keeps receiving while more than 1000 ms remain, each
        // receive's timeout being the time left; for 3 s, a reply after 1200 ms leaves 1800 ms,
        // and once 1000 ms or less remains the round ends.
        long restTime = (long) waitTime * 1000;
        StringBuilder res = new StringBuilder();
        while(restTime > 1000) {
            res.setLength(0);
            http.setTimeOut((int) restTime);
            long startTime = System.currentTimeMillis();
            res = http.recieveDatagramOpened();
            long curTime = System.currentTimeMillis();
            restTime -= (curTime - startTime);

            // Only 200 responses whose ST exactly equals the searched target are queued, none
            // after stopMSearch; msearchParse may change upnpType 2 to 0 for a root device reply.
            if(getDoflg() && http.getLastStatusCode() == 200 && http.getLastHttpHeaderField("ST").equals(searchTarget)) {
                ssdpEvent se = new ssdpEvent();
                se.location = http.getLastHttpHeaderField("LOCATION");
                se.cache_control = http.getLastHttpHeaderField("CACHE-CONTROL");
                se.nt = http.getLastHttpHeaderField("NT");
                se.nts = http.getLastHttpHeaderField("NTS");
                se.usn = http.getLastHttpHeaderField("USN");
                se.server = http.getLastHttpHeaderField("SERVER");
                se.notifyType = 2;
                se.upnpType = 2;
                if(msearchParse(se)) {
                    owner.enQueueEvent(se);
                }
            }
        }
    }

    @Override
    public void run() {

        notifyBusy(true);
        int waitTime = 3; // 一回に送信するキャッシングタイム
        // For expire 10 this gives 3 rounds and a 1 s remainder, so the first two rounds listen 3
        // s and the last 4 s; expire below 3 gives no round, only the busy start and end events.
        int sendLoop = expire / waitTime;     // 送信回数
        int sendRest = expire % waitTime;     // 送信残余時間

        //MSearch送信
        while (sendLoop > 0 && getDoflg()) {

            if (resMSearch != null) {

                // MSearch送信
                int port = send(waitTime);

                // 受信
                if (resMSearch.datagramOpen(port) > 0) {
                    resMSearch.setReuseAddress(true);
                    // 最後の回は残余時間も受信する
                    if (sendLoop - 1 > 0) {
                        recv(resMSearch, waitTime);
                    } else {
                        recv(resMSearch, waitTime + sendRest);
                    }
                }

                // UDPチャネルクローズ
                resMSearch.disconnect();
            }
            sendLoop--;
        }
        // Cleared at the end so a later stopMSearch does nothing.
        setDoflg(false);
        notifyBusy(false);
    }

    private boolean msearchParse(ssdpEvent event) {

        boolean nt_hit = false;
        boolean usn_hit = false;
        int i;
        int size;
        // With limit 3 at most three parts are kept, any further "::" text staying in the last
        // one; split returns at least one element even for an empty string, so both hits become
        // true here.
        String[] ntline = event.nt.split("::", PICKUP_FIELDS);
        size = ntline.length;
        if(size > 0) {
            nt_hit = true;
            for(i=0 ; i < size ; i++) {
                parseField(event, ntline[i]);
            }
        }
        // USN is parsed after NT, so its uuid and urn values replace those taken from NT.
        String[] usnline = event.usn.split("::", PICKUP_FIELDS);
        size = usnline.length;
        if(size > 0) {
            usn_hit = true;
            for(i=0 ; i < size ; i++) {
                parseField(event, usnline[i]);
            }
        }

        return nt_hit || usn_hit;
    }

    /**
     * For USN uuid:1234::upnp:rootdevice, the part uuid:1234 is stored whole in uuid and
     * upnp:rootdevice sets upnpType 0; urn:schemas-upnp-org:service:ConnectionManager:1 is stored
     * in urn with urnType 1. Parts without a colon are ignored.
     */
    private void parseField(ssdpEvent event, String line) {
        String[] field = line.split(":", 2);
        if(field.length == 2) {
            if(field[0].equals("upnp")) {
                if(field[1].equals("rootdevice")) {
                    event.upnpType = 0;
                    return;
                }
            } else if(field[0].equals("uuid")) {
                event.uuid = line;
                return;
            } else if(field[0].equals("urn")) {
                event.urn = line;
                if(field[1].contains(":device:")) {
                    event.urnType = 0;
                    return;
                } else if(field[1].contains(":service:")) {
                    event.urnType = 1;
                }
            }
        }
    }

    /**
     * Queues a notifyType 2 event with no response fields, upnpType 1 when run starts and 3 when
     * it ends.
     */
    private void notifyBusy(boolean flg) {
        ssdpEvent se = new ssdpEvent();
        se.notifyType = 2;
        if(flg) {
            se.upnpType = 1;
        } else {
            se.upnpType = 3;
        }
        owner.enQueueEvent(se);
    }
}
