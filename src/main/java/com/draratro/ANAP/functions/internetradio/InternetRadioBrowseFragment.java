/*
 * Base screen for browsing internet radio. It shows a title, an optional breadcrumb, a list with
 * an empty view and a progress bar, and a back button, and it decides where back navigation goes.
 * initView wires the list and the back button to this fragment as listener, and the getters return
 * those views once onInitialCreateView has run. Back navigation first reopens a pending playback
 * search, then finishes the activity when this fragment is the playback start point, and otherwise
 * defers to the base class.
 */
package com.draratro.ANAP.functions.internetradio;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListRadioInfo;

public class InternetRadioBrowseFragment extends FunctionFragment implements View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener,
        android.widget.AdapterView.OnItemLongClickListener {

    private CommonFragmentActivity mActivity = null;

    protected String mTitle = "";
    protected String mBreadCrumb = "";
    protected View mView = null;
    private ListView mListView = null;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;

    ArrayList<ListRadioInfo> mArray = new ArrayList<ListRadioInfo>();

    /**
     * mOnPlayback and mStartPoint together decide whether back finishes the activity; the default
     * constructor leaves both false.
     */
    protected boolean mOnPlayback = false;
    protected boolean mStartPoint = false;

    /* default constructor
     */
    public InternetRadioBrowseFragment() {
    }

    /**
     * Constructor
     * @param breadCrumb Breadcrumb title
     * @param title String to be displayed in title
     */
    public InternetRadioBrowseFragment(String breadCrumb, String title, boolean onPlayback) {
        // This constructor always marks the fragment as a start point.
        mTitle = title;
        mBreadCrumb = breadCrumb;
        mOnPlayback = onPlayback;
        mStartPoint = true;
    }

    /**
     * Constructor
     * @param breadCrumb Breadcrumb title
     * @param title String to be displayed in title
     * @param startPoint true if this fragment is the starting point
     */
    public InternetRadioBrowseFragment(String breadCrumb, String title, boolean onPlayback,
            boolean startPoint) {
        mTitle = title;
        mBreadCrumb = breadCrumb;
        mOnPlayback = onPlayback;
        mStartPoint = startPoint;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public String getFunctionId() {
        String functionId = super.getFunctionId();
        if (functionId == null) {
            functionId = "service:sony.com:ANAP:internetradio";
        }
        return functionId;
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);

        initView(view);

        // Gets the current activity.
        mActivity = (CommonFragmentActivity) getActivity();

        // Sets the current fragment.
        mActivity.setCurrentFragment(this);
    }

    /**
     * Initializes the view.
     * @param view The view to be drawn.
     */
    protected void initView(View view) {
        mView = view;

        // Displays the title.
        TextView title = (TextView) view.findViewById(R.id.title);
        if (title != null) {
            title.setText(mTitle);
        }

        // Displays the breadCrumb.
        TextView breadCrumbText = (TextView) view.findViewById(R.id.breadCrumb);
        // The breadcrumb is shown only when it is non-null and non-empty; otherwise its view is
        // hidden with GONE and takes no space.
        if (breadCrumbText != null && mBreadCrumb != null && !mBreadCrumb.isEmpty()) {
            breadCrumbText.setText(mBreadCrumb);
            breadCrumbText.setVisibility(View.VISIBLE);            
        } else if (breadCrumbText != null) {
            breadCrumbText.setVisibility(View.GONE);
        }
        
        View backButton = (View)view.findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        //for list view
        mListView = (ListView) view.findViewById(R.id.list);
        // Both list listeners are this fragment.
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mEmptyView = (TextView) view.findViewById(R.id.empty);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressRescan);
    }

    /**
     * Gets the mEmptyView.
     */
    public TextView getEmptyView() {
        return mEmptyView;
    }

    /**
     * Gets the ListView.
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * Gets the ProgressBar.
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * Gets the Fragmentview.
     */
    protected View getFragmentview() {
        return mView;
    }

    /**
     * Processing executed when back button is pressed.
     */
    @Override
    public boolean onBackPressed() {

        // Returns true whenever back is handled here, including reopening a search or finishing;
        // only the last branch returns the base result.
        Common common = Common.getInstance();
        // search string for playback audio
        String searchStr = common.getSearchStrForPlaybackAudio();
        // The audio search string is checked before the station string. Each one reopens the
        // search fragment only in a PlaybackActivity and is then set to null, so the next back
        // press does not reopen it.
        if (searchStr != null && !searchStr.isEmpty() && mActivity instanceof PlaybackActivity) {
            PlaybackActivity playback = (PlaybackActivity)mActivity;
            playback.showSearchFragment(searchStr, 1);
            common.setSearchStrForPlaybackAudio(null);
        } else {
            // search string for playback station
            searchStr = common.getSearchStrForPlaybackStation();
            if (searchStr != null && !searchStr.isEmpty() && mActivity instanceof PlaybackActivity) {
                PlaybackActivity playback = (PlaybackActivity)mActivity;
                playback.showSearchFragment(searchStr, 1);
                common.setSearchStrForPlaybackStation(null);
            } else {
                // Back finishes the activity only for a start point opened from playback; for
                // example, a fragment built with the three-argument constructor and onPlayback
                // true finishes it.
                if (mOnPlayback && mStartPoint) {
                    //finish playback activity
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                } else {
                    return super.onBackPressed();
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button shares onBackPressed with the system back key, and its return value
            // is ignored here.
            case R.id.backButton:

                onBackPressed();
                break;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void setLogoImage(int imageId) {
        if (mView != null) {
            ImageView logo = (ImageView) mView.findViewById(R.id.ivThumbnail);
            if (logo != null) {
                // A positive resource id shows the logo; 0 or a negative value hides it with GONE.
                if (imageId > 0) {
                    logo.setVisibility(View.VISIBLE);
                    logo.setImageResource(imageId);
                } else {
                    logo.setVisibility(View.GONE);
                }
            }
        }
    }
}
