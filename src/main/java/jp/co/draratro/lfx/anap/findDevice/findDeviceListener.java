/*
 * Callbacks that findDevice forwards: found items, lost UUIDs, search busy state.
 */
package jp.co.draratro.lfx.anap.findDevice;

public interface findDeviceListener {
    public void deviceFound(upnpItem item);

    public void deviceLost(String uuid);

    public void mSearchBusy(boolean isBusy);
}
