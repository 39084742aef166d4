/*
 * Downloads one advertisement logo bitmap off the main thread and publishes it on the main thread.
 * The first constructor targets an ImageView and ProgressBar directly; the second takes an AdInfo
 * and an adapter and reads the URL from the AdInfo. onPostExecute sets the image if the view still
 * exists and stores the bitmap in RadikoCmCache under the URL. It then either refreshes the
 * adapter so its rows re-read the cache, or hides the progress bar.
 */
package com.draratro.ANAP.functions.internetradio.radiko;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.draratro.ANAP.framework.util.BitmapUtil;
import com.draratro.ANAP.framework.util.CommonPreference;

import java.lang.ref.WeakReference;

import jp.co.draratro.lfx.anap.entity.AdInfo;

/**
 * Radiko CM logo image Http download task
 * 
 */
public class RadikoCmTask extends AsyncTask<Void, Void, Bitmap> {

    private String mUrl = "";
    private Context mContext;
    /**
     * Weak so a pending task does not keep the view alive; null in adapter mode.
     */
    private final WeakReference<ImageView> mImageViewReference;
    private ProgressBar mProgress;
    private AdInfo mAdInfo;
    private ArrayAdapter<AdInfo> mAdapter;

    /**
     * Constructor
     * 
     * @param context
     *            Context object
     * @param imageView
     *            ImageView object
     * @param url
     *            URL
     * @param progressBar
     *            ProgressBar object
     */
    public RadikoCmTask(Context context, ImageView imageView, String url, ProgressBar progressBar) {
        super();
        mContext = context;
        mImageViewReference = new WeakReference<ImageView>(imageView);
        mUrl = url;
        mProgress = progressBar;
    }

    /**
     * Adapter mode: there is no image view or progress bar, so results reach the screen only
     * through the cache and notifyDataSetChanged.
     */
    public RadikoCmTask(Context context, AdInfo info,
        ArrayAdapter<AdInfo> adapter) {
        super();
        mContext = context;
        mImageViewReference = null;
        mAdInfo = info;
        mAdapter = adapter;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Bitmap doInBackground(Void... params) {
        synchronized (this) {
            Bitmap bmp = null;

            if (mAdInfo != null) {
                // In adapter mode the AdInfo's icon URL replaces mUrl, which onPostExecute then
                // uses as the cache key.
                mUrl = mAdInfo.getIconUrl();
            }

            if (mUrl != null && !mUrl.isEmpty()) {
                String httpPrefix = CommonPreference.getInstance().getHttpHost(mContext);
                // A resize is requested for any URL that does not start with the host prefix
                // returned by CommonPreference.
                boolean isResizeNeeded = !mUrl.startsWith(httpPrefix);
                bmp = BitmapUtil.getImageUrl(mUrl, 303, isResizeNeeded);
            }
            return bmp;
        }
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Set image
        if (mImageViewReference != null && bitmap != null) {
            ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        // Set cache
        RadikoCmCache cache = RadikoCmCache.getInstance();
        // setCmLogo ignores a null key or bitmap, so a failed download leaves the cache unchanged.
        cache.setCmLogo(mUrl, bitmap);

        // The adapter is notified even on failure; the row then still finds no bitmap and keeps
        // its spinner.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else if (mProgress != null) {
            // In image view mode the progress bar is hidden whether or not a bitmap arrived.
            mProgress.setVisibility(View.GONE);
        }
    }

}
