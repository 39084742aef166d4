/*
 * Runs a content delete followed by a local database refresh as a background task, letting the
 * subclass react before and after. doInBackground calls CommonControl.deleteContent. Only if that
 * returns 0 does it run updateLocalDatabase under CommonDao.mSyncObj, and it marks the refresh on
 * Common when that also returns 0. onFinish receives the delete code from a field and the database
 * code as the task result, which stays -1 when the delete failed.
 */
package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.Common;

/**
 * Delete contents and update the local DB on a background thread,
 * showing a deleting message while it runs.
 */
public abstract class DeleteContentTask extends WaitTask {

    /**
     * Held in a field because doInBackground can return only the database code.
     */
    private int mHttpResult = 0;
    private Context mContext;
    private Handler mHandler;
    private int mType;
    private ArrayList<Integer> mArray;
    /**
     * Constructor
     * @param context
     * @param handler
     * @param fragment
     * @param type
     * @param id
     */
    public DeleteContentTask(Context context, Handler handler, FragmentManager fragment,
            int type, ArrayList<Integer> id) {
        super(context, fragment, R.string.MBAPID_DELETING_MSG, 0);

        mContext = context;
        mHandler = handler;
        mType = type;
        mArray = id;
    }

    public abstract void onPreExcute();
    public abstract void onFinish(int httpResult, int dbResult);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs after the superclass's onPreExecute, so the subclass's preparation comes second.
        onPreExcute();
    }

    @Override
    protected Integer doInBackground(Void... params) {

        mHttpResult = CommonControl.deleteContent(mContext, mType, mArray);
        int dbResult = -1;

        if (mHttpResult == 0) {
            // Holding CommonDao.mSyncObj serializes this refresh with any other code that
            // synchronizes on the same object.
            synchronized (CommonDao.mSyncObj) {
                // Update local database
                dbResult = CommonControl.updateLocalDatabase(mContext, mHandler);
                if (dbResult == 0) {
                    Common.getInstance().setUpdateLocalDB();
                }
            }
        }
        return dbResult;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // Finished
        onFinish(mHttpResult, result);
    }
}
