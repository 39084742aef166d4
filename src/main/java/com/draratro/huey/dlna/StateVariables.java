/*
 * Holds an array of Parcelable values; after free, getVariables returns null.
 */
package com.draratro.huey.dlna;

import android.os.Parcelable;

/**
 * State variables of a service, built by the native library.
 */
class StateVariables {

    private Parcelable[] mVariables;

    Parcelable[] getVariables() {
        return mVariables;
    }

    void free() {
        mVariables = null;
    }
}
