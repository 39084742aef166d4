/*
 * Maps demo-mode track and album ids to bundled jacket images and a color for each jacket. Track
 * ids 101–115 and album ids 52–66 each cover 15 values and index three parallel 15-entry tables,
 * so one position gives the thumbnail, the full jacket and the color of the same jacket. Ids
 * outside a range fall back to the first image, or to opaque black for the color. The single
 * instance is created on the first getInstance call, and since all the tables are static it holds
 * no state.
 */
package com.draratro.ANAP.functions.common;

import android.graphics.Color;

import com.draratro.HAP.HDDAudioRemote.R;

/**
 * Singleton class about DEMO Mode
 */
public class DemoModeContent {
    private static DemoModeContent mInstance = null;

    /**
     * Creates the single instance on the first call; the class has no instance fields, so every
     * instance behaves the same.
     */
    static public DemoModeContent getInstance() {
        if (mInstance == null) {
            mInstance = new DemoModeContent();
        }
        return mInstance;
    }

    /**
     * Each range is inclusive and must span exactly as many ids as the tables have entries, 15, or
     * an id near the top would index past the end.
     */
    public static final int MIN_TRACK_ID = 101;
    public static final int MAX_TRACK_ID = 115;
    public static final int MIN_ALBUM_ID = 52;
    public static final int MAX_ALBUM_ID = 66;

    /**
     * Entries line up by position with DEOMO_JACKET_ID and COLOR_PICK, so reordering one table
     * means reordering all three.
     */
    private static final int[] DEMO_THUM_ID = {
        R.drawable.jacket_thumb_010,
        R.drawable.jacket_thumb_012,
        R.drawable.jacket_thumb_014,
        R.drawable.jacket_thumb_015,
        R.drawable.jacket_thumb_018,
        R.drawable.jacket_thumb_020,
        R.drawable.jacket_thumb_022,
        R.drawable.jacket_thumb_027,
        R.drawable.jacket_thumb_036,
        R.drawable.jacket_thumb_037,
        R.drawable.jacket_thumb_042,
        R.drawable.jacket_thumb_043,
        R.drawable.jacket_thumb_044,
        R.drawable.jacket_thumb_045,
        R.drawable.jacket_thumb_048
    };

    private static final int[] DEOMO_JACKET_ID = {
        R.drawable.jacket_010,
        R.drawable.jacket_012,
        R.drawable.jacket_014,
        R.drawable.jacket_015,
        R.drawable.jacket_018,
        R.drawable.jacket_020,
        R.drawable.jacket_022,
        R.drawable.jacket_027,
        R.drawable.jacket_036,
        R.drawable.jacket_037,
        R.drawable.jacket_042,
        R.drawable.jacket_043,
        R.drawable.jacket_044,
        R.drawable.jacket_045,
        R.drawable.jacket_048
    };

    /**
     * RGB values from 0 to 255, one row per jacket in the same order; the comment above each row
     * is the number in that jacket's drawable name.
     */
    private static final int[][] COLOR_PICK = {
        // 10
        {213, 175, 166},

        // 12
        {75, 105, 125},

        // 14
        {209, 190, 157},

        // 15
        {0, 138, 232},

        // 18
        {0, 81, 59},

        // 20
        {93, 96, 80},

        // 22
        {199, 175, 113},

        // 27
        {89, 92, 67},

        // 36
        {157, 105, 72},

        // 37
        {135, 0, 4},

        // 42
        {143, 172, 109},

        // 43
        {240, 96, 40},

        // 44
        {245, 168, 126},

        // 45
        {210, 141, 17},

        // 48
        {208, 209, 214}
    };

    /**
     * Get JacketThum from Audio Id(For Track/Album)
     * @param audioId int, AudioId
     * @return bitmap int, JacketThum
     */
    public int getDemoAlbumJacketThumbOfAudioId(int audioId) {
        int bitmap = DEMO_THUM_ID[0];
        if (MIN_TRACK_ID <= audioId && audioId <= MAX_TRACK_ID) {
            // Example: audio id 103 gives index 2, which is jacket_thumb_014.
            bitmap = DEMO_THUM_ID[audioId - MIN_TRACK_ID];
        }
        return bitmap;
    }

    /**
     * Get JacketThum from Album Id(For Album)
     * @param albumId
     * @return bitmap int, JacketThum
     */
    public int getDemoAlbumJacketThumbOfAlbumId(int albumId) {
        int bitmap = DEMO_THUM_ID[0];
        if (MIN_ALBUM_ID <= albumId && albumId <= MAX_ALBUM_ID) {
            // Album ids use their own base: album id 52 gives index 0, jacket_thumb_010, and 66
            // gives index 14.
            bitmap = DEMO_THUM_ID[albumId - MIN_ALBUM_ID];
        }
        return bitmap;
    }

    /**
     * get JacketId from Audio Id
     * @param audioId int, audioId
     * @return bitmap int, Jacket
     */
    public int getDemoAlbumJacket(int audioId) {
        int bitmap = DEOMO_JACKET_ID[0];
        if (MIN_TRACK_ID <= audioId && audioId <= MAX_TRACK_ID) {
            bitmap = DEOMO_JACKET_ID[audioId - MIN_TRACK_ID];
        }
        return bitmap;
    }

    /**
     * get ColorPickedID from Audio Id
     * @param audioId int, audioId
     * @return int, ColorPick
     */
    public int getColorPicked(int audioId) {
        int alpha = 255;
        // A new array holds zeros, so an id outside 101–115 yields opaque black.
        int[] colorPick = new int[3];
        if (MIN_TRACK_ID <= audioId && audioId <= MAX_TRACK_ID) {
            colorPick = COLOR_PICK[audioId - MIN_TRACK_ID];
        }
        // Alpha is always 255. For audio id 104 the row is {0, 138, 232}, which gives 0xFF008AE8.
        return Color.argb(alpha, colorPick[0], colorPick[1], colorPick[2]);
    }
}
