/*
 * Reads two single values from the define table: the integer stored under object id 0 and the
 * string stored under object id 1. Each value is queried while holding the CommonDao lock, stored
 * in a static field, and returned. The two static methods are independent and can be called in any
 * order.
 */
package jp.co.draratro.lfx.anap.dao;

import android.database.Cursor;

import jp.co.draratro.lfx.anap.entity.Common;

public class TableInfoDao {
    
    private static final int DEF_MODIFY_ID = 0;
    
    private static final int DEF_SERIAL = 1;
    
    private static Integer modNo = -1;
    
    private static String dbSerial = "";
    
    /**
     * get Modify No
     */
    public static int getModifyNo() {
        
        // Returned as -1 when there is no row with id 0 or the query throws.
        int rtnVal = -1;
        String sql = "SELECT " + CommonDao.DEFINEINTVALUE_FLD_S 
            + " FROM " + CommonDao.DEFINE_TBL_S
            + " WHERE " + CommonDao.OBJECTID_FLD_S + " = " + DEF_MODIFY_ID;
        Cursor cursor = null;
        
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
                
                if (cursor != null && cursor.moveToFirst()) {
                    // Index 0 works because only the one column is selected.
                    rtnVal = cursor.getInt(0);
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
        
        synchronized (modNo) {
            modNo = rtnVal;
        }
        
        return rtnVal;
    }
    
    /**
     * get DB Serial
     */
    public static String getDBSerial() {
        
        // Stays "" when there is no row with id 1 or the query fails. Cursor.getString gives null
        // if the stored value is NULL.
        String rtnStr = "";
        String sql = "SELECT " + CommonDao.DEFINESTRVALUE_FLD_S 
            + " FROM " + CommonDao.DEFINE_TBL_S
            + " WHERE " + CommonDao.OBJECTID_FLD_S + " = " + DEF_SERIAL;
        Cursor cursor = null;
        
        synchronized (CommonDao.mSyncObj) {
            try {
                cursor = CommonDao.getInstance().getDb().rawQuery(sql, null);
                
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is read.
                    rtnStr = cursor.getString(0);
                }
            } catch (Exception e) {
            } finally {
                Common.close(cursor);
            }
        }
        
        synchronized (dbSerial) {
            dbSerial = rtnStr;
        }
        
        return dbSerial;
        
    }
}
