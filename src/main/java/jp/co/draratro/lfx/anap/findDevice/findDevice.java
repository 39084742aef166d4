/*
 * Wraps a UPnP discovery object that is filtered to basic devices and to the ScalarWebAPI service
 * type, and turns its callbacks into findDeviceListener events. The constructor registers both
 * filters and registers this object as the discovery listener. start begins discovery, sendMSearch
 * issues searches for the ScalarWebAPI service, and stop ends both searching and discovery. Nodes
 * found without that service are never reported. Each listener call and the listener setter
 * synchronize on this instance, so replacing or clearing the listener cannot interleave with a
 * callback in progress.
 */
package jp.co.draratro.lfx.anap.findDevice;

import com.draratro.ANAP.framework.util.DevLog;

import jp.co.draratro.lfx.common.upnp.upnpDiscovery;
import jp.co.draratro.lfx.common.upnp.upnpDiscoveryListener;
import jp.co.draratro.lfx.common.upnp.upnpService;

public final class findDevice implements upnpDiscoveryListener {

    private findDeviceListener listener;
    private upnpDiscovery discovery = null;

    public findDevice(findDeviceListener listener) {
        this.listener = listener;
        discovery = new upnpDiscovery();
        if (discovery != null) {
            discovery.addUrnFilter("urn:schemas-upnp-org:device:Basic:1");
            // scalarwebapi
            discovery.addUrnFilter("urn:schemas-sony-com:service:ScalarWebAPI:1");
            discovery.addDiscoveryListener(this);
        }
    }

    /**
     * Forwards the lost node's UUID unchanged; when no listener is set, the event is dropped.
     */
    @Override
    public void onDiscoveryLost(String uuid) {
        synchronized (this) {
            if (listener != null) {
                listener.deviceLost(uuid);
            }
        }
    }

    @Override
    public void onDiscoveryFound(String uuid) {
        DevLog.d("uuid = " + uuid);
        // Only nodes that offer the ScalarWebAPI service become items; when the lookup returns
        // null, the node is ignored and nothing is reported.
        upnpService ser = discovery.getService(uuid, "urn:schemas-sony-com:service:ScalarWebAPI:1");
        if (ser != null) {
            DevLog.d("service type = " + ser.serviceType);
            upnpItem item = new upnpItem(ser);
            if (item != null) {
                DevLog.d("host = " + item.getHost());
                synchronized (this) {
                    if (listener != null) {
                        listener.deviceFound(item);
                    }
                }
            }
        }
    }

    @Override
    public void onMSearchStatus(boolean isBusy) {
        synchronized (this) {
            if (listener != null) {
                listener.mSearchBusy(isBusy);
            }
        }
    }

    // リスナー設定
    synchronized public void setFindDeviceListener(findDeviceListener listener) {
        // Uses the same lock as the callbacks; passing null silences every later event.
        this.listener = listener;
    }

    // 発見処理を開始します
    public void start() {
        if (discovery != null) {
            discovery.startDiscovery();
        }
    }

    // 発見処理を終了します
    public void stop() {
        if (discovery != null) {
            // M-SEARCH is stopped before discovery itself is stopped.
            discovery.stopMSearch();
            discovery.stopDiscovery();
        }
    }

    // 失敗したノード情報をクリア
    public void clearFaild() {
        if (discovery != null) {
            discovery.clearNodeFaild();
        }
    }

    // 全ノード情報をクリア
    public void clearAll() {
        if (discovery != null) {
            discovery.clearNodeAll();
        }
    }

    // MSearchを送信します
    public void sendMSearch(int maxSec) {
        if (discovery != null) {
            discovery.sendMSearch("urn:schemas-sony-com:service:ScalarWebAPI:1", maxSec);
        }
    }
}
