/*
 * Keeps a sideways page swipe from being taken over by a list or scroll view placed inside the
 * pager. Once a page has moved past a small fraction of its width, both registered views are asked
 * not to intercept touch events. When the finger lifts, that request is cleared before the pager
 * runs its normal interception. Either view may be left null, and then it is skipped.
 */
package com.draratro.ANAP.functions.playback.edit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.draratro.ANAP.functions.common.CommonListView;

/**
 * View pager for editing music information
 */
public class EditMusicInfoPager extends ViewPager {

    /**
     * Null until setListView is called; while null, no request is sent to it.
     */
    private CommonListView mListView = null;
    private ScrollView mScrollView = null;
    
    public EditMusicInfoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setListView(CommonListView listView) {
        mListView = listView;
    }
    
    public void setScrollView(ScrollView listView) {
        mScrollView = listView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the finger-up action clears the request, so a swipe already in progress keeps its
        // hold on the touch stream.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mListView != null) {
                mListView.requestDisallowInterceptTouchEvent(false);
            }
            if (mScrollView != null) {
                mScrollView.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // Offset runs from 0 to 1 within a page; any offset above 0.01, for example 0.3 mid-swipe,
        // asks the inner views not to intercept.
        if ((offset > 0.01) || (0.99 < offset)) {
            if (mListView != null) {
                mListView.requestDisallowInterceptTouchEvent(true);
            }
            if (mScrollView != null) {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
