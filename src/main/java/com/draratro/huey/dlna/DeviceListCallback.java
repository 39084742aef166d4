package com.draratro.huey.dlna;

/**
 * Handed to the native library, which calls back on it when the device list changes.
 */
class DeviceListCallback {
}
