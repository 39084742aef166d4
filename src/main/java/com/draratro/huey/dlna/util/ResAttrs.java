/*
 * Immutable pair of strings, set once in the constructor and read through public final fields.
 */
package com.draratro.huey.dlna.util;

/**
 * Attributes of one res element: protocolInfo, and resolution or null.
 */
public class ResAttrs {
    public final String mProtocolInfo;
    public final String mResolution;

    public ResAttrs(String protocolInfo, String resolution) {
        mProtocolInfo = protocolInfo;
        mResolution = resolution;
    }
}
