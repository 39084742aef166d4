package com.draratro.huey.dlna;

/**
 * Result of a browse or search, built by the native library.
 */
class BrowseResult {
}
