package com.draratro.ANAP.functions.internetradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import jp.co.draratro.lfx.anap.entity.ListRadioInfo;

/**
 * <b> Downloads on a background thread the logo Bitmap of the ListRadioInfo. </b>
 *
 */
public class DownloadTask {

    /**
     * Posts the result to the UI thread. 
     */
    private static Handler sHandler = new Handler();
    /**
     *  Reference of the ImageView to set the Bitmap.
     */
    private final WeakReference<ImageView> mImageViewReference;
    /**
     * Condition of the ListRadioInfo. 
     */
    private ListRadioInfo mCondition;

    /**
     * Context used for acquiring the logo. 
     */
    private Context mContext;

    /**
     * Each instance runs at most once; later calls to execute do nothing.
     */
    private Thread mThread = null;
	
	public DownloadTask(Context context, ImageView img, ListRadioInfo con) {
	    this.mContext = context;
		mImageViewReference = new WeakReference<ImageView>(img);  
		mCondition = con;
	}

    public void execute(Void notUsed) {
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                public void run() {


                    final Bitmap bitmap = doInBackground((Void)null);

                    // The Bitmap is produced on the worker thread, but the ImageView can be
                    // touched only on the UI thread, so the result is posted through sHandler.
                    sHandler.post(new Runnable(){
                        public void run() {
                            onPostExecute(bitmap);
                        }
                    });
                }

            });
            mThread.start();
        }
    }


    /**
     * Acquires the Bitmap according to information of the ListRadioInfo. 
     */
    protected Bitmap doInBackground(Void... params) {
        // Locks on this task instance only, so different tasks can still fetch at the same time.
        synchronized (this) {
            return mCondition.getLogo(mContext);
        } 
    }

    /**
     *  Sets the acquired Bitmap to the logo.
     */
    protected void onPostExecute(Bitmap bm) {

        // A null Bitmap is neither shown nor cached, so a later request tries again.
        if (null == mImageViewReference || null == bm)
            return;

        // The view is held weakly and may already be collected; the logo is still cached even when
        // no view is left.
        ImageView imageView = mImageViewReference.get();
        if (null != imageView) {
            imageView.setImageBitmap(bm); 
        }

        // Caching after display lets DownloadService and later rows skip this station.
        LogoCache cache = LogoCache.getInstance(); 
        String service = mCondition.getServiceName(); 
        String stationId = mCondition.getStationId(); 
        cache.setLogo(service,  stationId, bm);
    }

}
