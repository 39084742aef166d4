/*
 * Runs one HTTP GET on its own thread and reports the outcome to the upnpCp owner as exactly one
 * ssdpEvent carrying the given notifyType, uuid and SCPDURL.
 */
package jp.co.draratro.lfx.common.upnp.controlpoint;

import jp.co.draratro.lfx.common.upnp.http.httpComOperate;

class upnpHttpRequest extends Thread {

    private int    notifyType = 0;
    private String url        = "";
    private String uuid       = null;
    private String SCPDURL    = null;
    private upnpCp owner = null;

    upnpHttpRequest(upnpCp owner, int notifyType, String url, String uuid, String SCPDURL) {
        this.owner = owner;
        this.notifyType = notifyType;
        this.url = url;
        this.uuid = uuid;
        this.SCPDURL = SCPDURL;
    }

    @Override
    public void run() {
        httpComOperate http = new httpComOperate("GET", url);
        StringBuilder res = http.sendTcpRequest();
        // The body is passed on only for status 200, a non-empty body and a Content-Type
        // containing text/xml; type 3 puts it in deviceDescription and type 4 in
        // serviceDescription.
        if(http.getLastStatusCode() == 200 && res.length() > 0 && http.getLastHttpHeaderField("Content-Type").contains("text/xml")) {
            if(notifyType == 3) {
                ssdpEvent se = new ssdpEvent();
                se.notifyType = notifyType;
                se.deviceDescription = res.toString();
                se.uuid = uuid;
                se.SCPDURL = SCPDURL;
                owner.enQueueEvent(se);
                return;
            }
            if(notifyType == 4) {
                ssdpEvent se = new ssdpEvent();
                se.notifyType = notifyType;
                se.serviceDescription = res.toString();
                se.uuid = uuid;
                se.SCPDURL = SCPDURL;
                owner.enQueueEvent(se);
                return;
            }
        }
        // Reached on any failure or any other notifyType; no description is set here, yet the
        // owner still receives one event for the request.
        ssdpEvent se = new ssdpEvent();
        se.notifyType = notifyType;
        se.uuid = uuid;
        se.SCPDURL = SCPDURL;
        owner.enQueueEvent(se);
    }
}
