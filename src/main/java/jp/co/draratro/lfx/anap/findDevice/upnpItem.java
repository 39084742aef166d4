/*
 * Wraps one discovered UPnP service and reads display and connection details from the node that
 * owns it. Each getter returns an empty string, null or false when the wrapped service is null.
 * Otherwise it reads fields of the owning node or its root device without further null checks.
 */
package jp.co.draratro.lfx.anap.findDevice;

import com.draratro.ANAP.framework.util.DevLog;

import java.net.URL;

import jp.co.draratro.lfx.common.upnp.upnpDevice;
import jp.co.draratro.lfx.common.upnp.upnpIcon;
import jp.co.draratro.lfx.common.upnp.upnpNode;
import jp.co.draratro.lfx.common.upnp.upnpService;

// upnp発見リスト表示用クラス
public class upnpItem {

    private static final String TAG = "upnpItem";
    private upnpService service = null;

    public upnpItem(upnpService ser) {
        service = ser;
    }

    // 識別用UUIDを取得します
    public String getRootUuid() {
        // The UUID comes from the root device of the owning node, not from the device that
        // directly offers the service.
        return (service == null) ? "" : service.nodeOwner.rootDev.UDN;
    }

    // ノードを取得します
    public upnpNode getNode() {
        return (service == null) ? null : service.nodeOwner;
    }

    // デバイスを取得します
    public upnpDevice getDevice() {
        return (service == null) ? null : service.deviceOwner;
    }

    // サービスを取得します
    public upnpService getService() {
        return service;
    }

    // ルートのfriendlyNameを返します
    public String getFriendlyName() {
        return (service == null) ? "" : service.nodeOwner.rootDev.friendlyName;
    }

    // ホスト名（IP）を返します
    public String getHost() {
        String host = "";
        if (this.service != null) {
            // http
            try {
                URL url = new URL(service.nodeOwner.baseURL);
                if (url != null) {
                    host = url.getHost();
                }
            } catch (Exception ex) {
                DevLog.d(TAG, ex.toString());
            }
        }
        return host;
    }

    // アイコンURLをmimetype指定で取得します
    public String getIconUrl(String mimeType) {
        String url = "";
        if (service != null) {
            upnpDevice dev = service.nodeOwner.rootDev;
            String base = service.nodeOwner.baseURL;
            upnpIcon ico;
            int num = dev.iconList.size();
            for (int i = 0; i < num; ++i) {
                ico = dev.iconList.get(i);
                if (ico.mimetype.equals(mimeType)) {
                    url = base + ico.url;
                    break;
                }
            }
        }
        return url;
    }

    // ScalarWebAPIのバージョンを取得します
    public String getScalarWebAPI_Version() {
        String version = "";
        if (service != null) {
            version = service.nodeOwner.swapiVersion;
        }
        return version;
    }

    // ScalarWebAPIのベースURLを取得します
    public String getScalarWebAPI_BaseURL() {
        String version = "";
        if (service != null) {
            version = service.nodeOwner.swapiBaseURL;
        }
        return version;
    }

    // HAPデバイスかどうかを返します
    public boolean isHapDevice() {
        boolean ret = false;
        if (service != null) {
            // Reads the node's flag directly; a null service yields false.
            ret = service.nodeOwner.hapDevice;
        }
        return ret;
    }

    // hapVersionを取得します
    public String getHapVersion() {
        String version = "";
        if (service != null) {
            version = service.nodeOwner.hapVersion;
        }
        return version;
    }

    // hapMacAddrを取得します
    public String getHapMacAddr() {
        String macAddr = "";
        if (service != null) {
            macAddr = service.nodeOwner.hapMacAddr;
        }
        return macAddr;
    }

}
