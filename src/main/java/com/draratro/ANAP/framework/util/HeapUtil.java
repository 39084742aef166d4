/*
 * Reports heap figures in bytes; used size adds native allocations to the Java heap in use, and
 * the limit is the runtime's maxMemory.
 */
package com.draratro.ANAP.framework.util;

import android.os.Debug;

public class HeapUtil {
    /**
     * 32 MiB is 33554432 bytes; canGetLargeHeap is true only when maxMemory is strictly above it.
     */
    private static final int LARGE_HEAP_SIZE_THRESHOLD = 32 * 1024 * 1024;

    public static boolean canGetLargeHeap() {
        return getApplicationHeapSize() > LARGE_HEAP_SIZE_THRESHOLD;
    }

    public static long getUsedHeapSize() {
        // Java heap in use is totalMemory minus freeMemory.
        return Debug.getNativeHeapAllocatedSize() + Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static long getApplicationHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }

    public static float getusedHeapRatio() {
        return (float) getUsedHeapSize() / (float) getApplicationHeapSize();
    }

    public static String getHeapMessage() {
        return "UsedHeapSize = " + getUsedHeapSize() / 1024.0f + " KB(" + (float) getUsedHeapSize() / (float) getApplicationHeapSize() * 100.0f + "%)";
    }
}
