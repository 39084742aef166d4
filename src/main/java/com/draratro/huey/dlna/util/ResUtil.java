/*
 * Describes media files as DLNA resources. generateResAttrsList takes a MIME type, and for JPEG
 * also a file path, and returns ResAttrs entries. Each entry holds a protocolInfo string from
 * generateProtocolInfo and, for JPEG native entries, a "WxH" resolution. The kind of media is
 * chosen by the prefix checks in isAudio, isVideo and isImage. The isSupported* methods also look
 * the lowercased type up in three lists, which the static initializer fills and no shown method
 * changes. For JPEG, only the image bounds are read, and the size band decides the native profile
 * and which smaller converted variants are listed with CI=1.
 */
package com.draratro.huey.dlna.util;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResUtil {

    private static final String TAG = "Huey";

    /**
     * All three delimiters are ";". generateProtocolInfo writes OP_PARAM_DELIM after the PN value
     * and CI_PARAM_DELIM after the OP value, so the fourth field reads PN=..;OP=..;CI=.. or,
     * without a profile, OP=..;CI=..
     */
    private static final String CI_PARAM = "DLNA.ORG_CI=";
    private static final String CI_PARAM_DELIM = ";";
    private static final String OP_PARAM = "DLNA.ORG_OP=";
    private static final String OP_PARAM_DELIM = ";";
    private static final String PN_PARAM = "DLNA.ORG_PN=";
    private static final String FLAGS_PARAM = "DLNA.ORG_FLAGS=";
    private static final String FLAGS_PARAM_DELIM = ";";
    private static final String HTTP_GET = "http-get";

    private static final String FLAGS_PARAM_RESERVED_DATA = "000000000000000000000000";

    /**
     * The entries must stay lowercase, because the isSupported* methods lowercase the input with
     * the default locale before calling contains. application/ogg and application/vnd.ms-wpl can
     * only match through isAudio, which accepts those two exact types as well as the "audio"
     * prefix.
     */
    private static final List<String> AUDIO_PLAYABLE_MIME_TYPE_LIST = new ArrayList<>();
    private static final List<String> VIDEO_PLAYABLE_MIME_TYPE_LIST = new ArrayList<>();
    private static final List<String> IMAGE_PLAYABLE_MIME_TYPE_LIST = new ArrayList<>();

    static {
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/mpeg");           //MP3
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/mp4");            //AAC
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/3gpp");           //3GPP
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/wav");            //WAV
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-ms-wma");       //WMA
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/amr");            //AMR
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/amr-wb");         //Wide AMR
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("application/ogg");      //OGG
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/aac");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/midi");           //MIDI
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/sp_midi");        //Simple Polyphonic Ringtone
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/imelody");        //iMelody
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-mpegurl");      //M3U
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-scpls");        //PLS
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("application/vnd.ms-wpl");   //Microsoft Windows Media Player Playlist File

        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/mp4");            //MP4
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/3gpp");           //3GPP
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/x-ms-wmv");       //WMV
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/vnd.sony.mnv");   //MNV
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/3gpp2");          //3GPP2
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/x-ms-asf");       //ASF
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("application/vnd.ms-wpl");   //Microsoft Windows Media Player Playlist File

        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/jpeg");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/png");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/gif");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/x-ms-bmp");       //BMP
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/vnd.wap.wbmp");
    }

    /**
     * generateResAttrsList compares against these with equalsIgnoreCase. AUDIO_L16 is the one type
     * that switches generateProtocolInfo to OP=00. IMAGE_BMP is used only as the MIME type of the
     * extra entry added for image/x-ms-bmp.
     */
    public static class MIME_TYPE {
        public static final String AUDIO_MP3 = "audio/mpeg";
        public static final String AUDIO_3GPP = "audio/3gpp";
        public static final String AUDIO_MP4 = "audio/mp4";
        public static final String AUDIO_MSWMA = "audio/x-ms-wma";
        public static final String AUDIO_L16 = "audio/L16";

        public static final String VIDEO_MP4 = "video/mp4";
        public static final String VIDEO_3GPP = "video/3gpp";
        public static final String VIDEO_MSWMV = "video/x-ms-wmv";

        public static final String IMAGE_JPEG = "image/jpeg";
        public static final String IMAGE_PNG = "image/png";
        public static final String IMAGE_GIF = "image/gif";
        public static final String IMAGE_MSBMP = "image/x-ms-bmp";
        public static final String IMAGE_BMP = "image/bmp";
    }

    /**
     * These profile names are written verbatim after DLNA.ORG_PN= by generateProtocolInfo.
     */
    public static interface AUDIO_FORMAT_PROFILE {
        String AAC_ISO_320 = "AAC_ISO_320";
        String HEAAC_L2_ISO_320 = "HEAAC_L2_ISO_320";
        String HEAAC_L3_ISO_320 = "HEAAC_L3_ISO_320";
        String HEAACv2_L2_ISO_320 = "HEAACv2_L2_ISO_320";
        String MP3 = "MP3";
        String MP3X = "MP3X";
        String AMR_3GPP = "AMR_3GPP";
        String AMR_WBplus = "AMR_WBplus";
        String LPCM = "LPCM";
        String WMABASE = "WMABASE";
    }

    public static interface AV_FORMAT_PROFILE {
        String MPEG4_P2_3GPP_SP_L0B_AAC = "MPEG4_P2_3GPP_SP_L0B_AAC";
        String MPEG4_P2_3GPP_SP_L0B_AMR = "MPEG4_P2_3GPP_SP_L0B_AMR";
        String MPEG4_P2_MP4_SP_AAC = "MPEG4_P2_MP4_SP_AAC";
        String MPEG4_P2_MP4_SP_HEAAC = "MPEG4_P2_MP4_SP_HEAAC";
        String MPEG4_P2_MP4_SP_L2_AAC = "MPEG4_P2_MP4_SP_L2_AAC";
        String MPEG4_P2_MP4_SP_L2_AMR = "MPEG4_P2_MP4_SP_L2_AMR";
        String MPEG4_P2_MP4_SP_VGA_AAC = "MPEG4_P2_MP4_SP_VGA_AAC";
        String MPEG4_P2_MP4_SP_VGA_HEAAC = "MPEG4_P2_MP4_SP_VGA_HEAAC";
        String WMVSPML_BASE = "WMVSPML_BASE";
        String AVC_MP4_BL_CIF15_AAC_520 = "AVC_MP4_BL_CIF15_AAC_520";
    }

    public static interface IMAGE_FORMAT_PROFILE {
        String JPEG_TN = "JPEG_TN";
        String JPEG_SM = "JPEG_SM";
        String JPEG_MED = "JPEG_MED";
        String JPEG_LRG = "JPEG_LRG";
        String PNG_TN = "PNG_TN";
        String PNG_LRG = "PNG_LRG";
        String GIF_LRG = "GIF_LRG";
        String JPEG_SM_ICO = "JPEG_SM_ICO";
        String PNG_SM_ICO = "PNG_SM_ICO";
        String JPEG_LRG_ICO = "JPEG_LRG_ICO";
        String PNG_LRG_ICO = "PNG_LRG_ICO";
        String INVALID = "";
    }

    /**
     * Builds "http-get:*:<mime>:<params>". For example, ("audio/mpeg", "MP3", "0") gives
     * "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0", and ("image/png",
     * null, null) gives "http-get:*:image/png:DLNA.ORG_OP=01;DLNA.ORG_CI=0". mimeType must be
     * non-null, because the equalsIgnoreCase call on it throws NullPointerException otherwise.
     */
    public static String generateProtocolInfo(String mimeType, String profile, String sec) {
        StringBuffer protcolInfo = new StringBuffer();
        protcolInfo.append(HTTP_GET).append(":");
        protcolInfo.append("*").append(":");
        protcolInfo.append(mimeType).append(":");
        // PN is optional. When it is left out, the parameter field starts directly with
        // DLNA.ORG_OP.
        if (profile != null && profile.length() > 0) {
            protcolInfo.append(PN_PARAM).append(profile);
            protcolInfo.append(OP_PARAM_DELIM);
        }
        // DLNA.ORG_OP
        if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_L16)) {
            // audio/L16, in any letter case, gets OP=00. Every other type gets OP=01.
            protcolInfo.append(OP_PARAM).append("00");
        } else {
            protcolInfo.append(OP_PARAM).append("01");
        }
        protcolInfo.append(CI_PARAM_DELIM);
        // DLNA.ORG_CI
        if (sec != null && sec.length() > 0) {
            // A null or zero-length sec falls back to CI=0, so the CI parameter is always present.
            protcolInfo.append(CI_PARAM).append(sec);
        } else {
            protcolInfo.append(CI_PARAM).append("0");
        }

        return protcolInfo.toString();
    }

    /**
     * Gives "640x480" for (640, 480). For unreadable bounds it gives "-1x-1", which the JPEG
     * branch still stores.
     */
    private static String generateResolution(int width, int height) {
        return width + "x" + height;
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
     * pixel memory. Presetting both to -1 keeps them negative when filePath is null and nothing is
     * decoded, and BitmapFactory also reports -1 when the file cannot be decoded.
     */
    private static BitmapFactory.Options getImageInfo(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.outWidth = -1;
        options.outHeight = -1;

        if (filePath != null) {
            BitmapFactory.decodeFile(filePath, options);
        }

        return options;
    }

    /**
     * Checks audio, then video, then image. Any other type, including null, returns an empty list.
     * Each call returns a new list. The first entry describes the file as stored, with CI=0. Later
     * entries, if any, describe converted variants with CI=1 and no resolution, listed from the
     * largest to the smallest.
     */
    public static List<ResAttrs> generateResAttrsList(String filePath, String mimeType) {
        List<ResAttrs> resAttrsList = new ArrayList<>();

        if (isAudio(mimeType)) {
            ResAttrs resAttrs;
            // MP3 gets the MP3 profile, and both audio/mp4 and audio/3gpp get AAC_ISO_320. Every
            // other audio type, including the two application types that isAudio accepts, gets no
            // PN.
            if (mimeType.equalsIgnoreCase(ResUtil.MIME_TYPE.AUDIO_MP3)) {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType, AUDIO_FORMAT_PROFILE.MP3,
                        "0"), null);
            } else if (mimeType.equalsIgnoreCase(ResUtil.MIME_TYPE.AUDIO_MP4)) {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                        AUDIO_FORMAT_PROFILE.AAC_ISO_320, "0"), null);
            } else if (mimeType.equalsIgnoreCase(ResUtil.MIME_TYPE.AUDIO_3GPP)) {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                        AUDIO_FORMAT_PROFILE.AAC_ISO_320, "0"), null);
            } else {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType, null, "0"), null);
            }
            resAttrsList.add(resAttrs);
        } else if (isVideo(mimeType)) {
            ResAttrs resAttrs;
            // video/mp4 and video/3gpp share AVC_MP4_BL_CIF15_AAC_520. Other video types get no
            // PN.
            if (mimeType.equalsIgnoreCase(ResUtil.MIME_TYPE.VIDEO_MP4)) {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                        AV_FORMAT_PROFILE.AVC_MP4_BL_CIF15_AAC_520, "0"), null);
            } else if (mimeType.equalsIgnoreCase(ResUtil.MIME_TYPE.VIDEO_3GPP)) {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                        AV_FORMAT_PROFILE.AVC_MP4_BL_CIF15_AAC_520, "0"), null);
            } else {
                resAttrs = new ResAttrs(generateProtocolInfo(mimeType, null, "0"), null);
            }
            resAttrsList.add(resAttrs);
        } else if (isImage(mimeType)) {
            if (mimeType.equalsIgnoreCase(ResUtil.MIME_TYPE.IMAGE_JPEG)) {
                BitmapFactory.Options options = getImageInfo(filePath);
                // Both values negative means the width and height of this image
                // could not be read.
                if (options.outWidth < 0 && options.outHeight < 0) {
                    // The native entry has no PN here, and its resolution string is "-1x-1". If
                    // only one dimension is negative, this case is skipped and the size bands
                    // below are tested with the negative value.
                    ResAttrs resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            null, "0"),
                            generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);
                    Log.w(TAG, "outWidth and outHeight are negative values...");
                } else if (options.outWidth <= 640 && options.outHeight <= 480) {
                    ResAttrs resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.JPEG_SM, "0"),
                            generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);
                }else if (options.outWidth <= 1024 && options.outHeight <= 768) {
                    ResAttrs resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.JPEG_MED, "0"),
                            generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);

                    //Conversion.
                    resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.JPEG_SM, "1"),
                            null);
                    resAttrsList.add(resAttrs);
                } else if (options.outWidth <= 4096 && options.outHeight <= 4096) {
                    ResAttrs resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.JPEG_LRG, "0"),
                            generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);

                    //Conversion.
                    resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.JPEG_MED, "1"),
                            null);
                    resAttrsList.add(resAttrs);
                    resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.JPEG_SM, "1"),
                            null);
                    resAttrsList.add(resAttrs);
                } else {
                    // Either side is above 4096, for example 5000x3000. The native entry carries
                    // no PN but keeps its real resolution, and the LRG, MED and SM conversions
                    // follow.
                    ResAttrs resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            null, "0"),
                            generateResolution(options.outWidth, options.outHeight));
                    resAttrsList.add(resAttrs);

                    //Conversion.
                    resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.JPEG_LRG, "1"),
                            null);
                    resAttrsList.add(resAttrs);
                    resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.JPEG_MED, "1"),
                            null);
                    resAttrsList.add(resAttrs);
                    resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                            IMAGE_FORMAT_PROFILE.JPEG_SM, "1"),
                            null);
                    resAttrsList.add(resAttrs);
                }
            } else {
                // Non-JPEG images get one native entry with no PN and no resolution, since
                // getImageInfo is only called for JPEG.
                ResAttrs resAttrs = new ResAttrs(generateProtocolInfo(mimeType,
                        null, "0"),
                        null);
                resAttrsList.add(resAttrs);

                // image/x-ms-bmp is also listed under the plain image/bmp type, with CI=0 because
                // the content itself is unchanged.
                if (mimeType.equalsIgnoreCase(ResUtil.MIME_TYPE.IMAGE_MSBMP)) {
                    //Conversion if needed.
                    resAttrs = new ResAttrs(generateProtocolInfo(ResUtil.MIME_TYPE.IMAGE_BMP,
                            null, "0"),
                            null);
                    resAttrsList.add(resAttrs);
                }

                // Non-JPEG types in IMAGE_PLAYABLE_MIME_TYPE_LIST (png, gif, x-ms-bmp,
                // vnd.wap.wbmp) also get a JPEG conversion entry. Other image types keep only
                // their native entry, plus the BMP entry where it applies.
                if (ResUtil.isSupportedImage(mimeType)) {
                    //Conversion if needed.
                    resAttrs = new ResAttrs(generateProtocolInfo(ResUtil.MIME_TYPE.IMAGE_JPEG,
                            null, "1"),
                            null);
                    resAttrsList.add(resAttrs);
                }
            }
        }

        return resAttrsList;
   }

    /**
     * Matching ignores case through lowercasing. The two application types count as audio here,
     * and because generateResAttrsList checks audio first, they always take the audio path.
     */
    public static final boolean isAudio(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return mimeType.toLowerCase(Locale.getDefault()).startsWith("audio")
                || mimeType.toLowerCase(Locale.getDefault()).equalsIgnoreCase("application/ogg")
                || mimeType.toLowerCase(Locale.getDefault())
                        .equalsIgnoreCase("application/vnd.ms-wpl");
    }

    /**
     * This is a prefix test only, so any type starting with "video", in any case, passes, with or
     * without a subtype.
     */
    public static final boolean isVideo(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return mimeType.toLowerCase(Locale.getDefault()).startsWith("video");
    }

    /**
     * This is a prefix test only, like isVideo. Null returns false, which lets the isSupported*
     * methods call toLowerCase afterwards without a null check.
     */
    public static final boolean isImage(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return mimeType.toLowerCase(Locale.getDefault()).startsWith("image");
    }

    /**
     * A null type stops at isImage before toLowerCase runs. For example, "IMAGE/PNG" passes both
     * checks and returns true.
     */
    public static final boolean isSupportedImage(String mimeType) {
        return isImage(mimeType)
                && IMAGE_PLAYABLE_MIME_TYPE_LIST.contains(mimeType.toLowerCase(Locale.getDefault()));
    }

    public static final boolean isSupportedVideo(String mimeType) {
        return isVideo(mimeType)
                && VIDEO_PLAYABLE_MIME_TYPE_LIST.contains(mimeType.toLowerCase(Locale.getDefault()));
    }

    public static final boolean isSupportedAudio(String mimeType) {
        return isAudio(mimeType)
                && AUDIO_PLAYABLE_MIME_TYPE_LIST.contains(mimeType.toLowerCase(Locale.getDefault()));
    }

    /**
     * These hold the same "1" and "0" strings that generateResAttrsList passes literally as the CI
     * value.
     */
    public static final String BOOLEAN_TRUE = "1";
    public static final String BOOLEAN_FALSE = "0";
}
