/*
 * Shared integer codes for the kinds of list row, and negative size values that mark a size still
 * being calculated or a calculation that timed out.
 */
package com.draratro.ANAP.functions.musictransfer;

public class MusicTransferConstants {
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_MESSAGE = 2;

    public static final int SIZE_CALCULATING = -1;
    public static final int SIZE_TIMEOUT = -2;
}
