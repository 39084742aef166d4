/*
 * Builds the message shown for a track that cannot be played. It reads the track's DRM flag and
 * channel count from the audio table, chooses one of three detail strings, and appends the chosen
 * detail in parentheses after a general message.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;

import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.entity.Common;

public class UnplayableDao {
    
    private static final String DRM = "DRM";
    
    private static final String CHANNEL = "CHANNEL";
    
    private static final int DRM_EXISTS = 1;
    
    private static final int DRM_NOT_EXISTS = 0;
    
    private static final int ILLEGAL_CHANNEL_COUNT = 3;
    
    public String getUnplayableErrorMessage(final Context context, final int trackId) {
        
        // This detail is kept when no row matches trackId or the query throws.
        int meessageId = R.string.MBAPID_UNPLAYABLETRACKERR_DETAIL3;
        // The track id is written straight into the SQL as a number, so rawQuery gets no bind
        // arguments.
        String sql = "SELECT " 
            + CommonDao.DRMFLAG_FLD_S + " AS " + DRM + ","
            + CommonDao.CHANNEL_NUM_FLD_S + " AS " + CHANNEL
            + " FROM " + CommonDao.AUDIO_TBL_S
            + " WHERE " + CommonDao.OBJECTID_FLD_S + " = " + trackId;
        
        Cursor cursor = null;
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int drm = cursor.getInt(cursor.getColumnIndexOrThrow(DRM));
                    int channel = cursor.getInt(cursor.getColumnIndexOrThrow(CHANNEL));
                    
                    // DRM is checked first and takes precedence, so a DRM track with 6 channels
                    // still gets DETAIL1.
                    if (drm == DRM_EXISTS) {
                        meessageId = R.string.MBAPID_UNPLAYABLETRACKERR_DETAIL1;
                    } else {
                        // Any other value of the DRM flag leads to the channel test. For example,
                        // 2 channels give DETAIL3, while 3 or more give DETAIL2.
                        if (ILLEGAL_CHANNEL_COUNT <= channel) {
                            meessageId = R.string.MBAPID_UNPLAYABLETRACKERR_DETAIL2;
                        } else {
                            meessageId = R.string.MBAPID_UNPLAYABLETRACKERR_DETAIL3;
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
        
        // The strings are resolved after the lock is released. The result reads as the general
        // message, a space, then the detail in parentheses.
        String errorMsg = context.getString(R.string.MBAPID_UNPLAYABLETRACKERR_MSG) 
            + " (" + context.getString(meessageId) + ")";
        
        return errorMsg;
    }
    
}
